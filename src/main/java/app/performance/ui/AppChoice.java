/*
 * Pairs an app with the position the user stored for it, looked up by app name in the app_choice
 * table of the Room database.
 */
package app.performance.ui;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.database.ChoiceDatabase;
import app.database.ChoiceDatabaseImpl;

import app.performance.model.AppPerformance;

public class AppChoice {

    public boolean hasChoice;
    public int position = -1;
    public AppPerformance app;

    public AppChoice(AppPerformance aApp, ChoiceDatabase aChoiceDatabase) {
        app = aApp;
        String appName = aApp.appName;
        // Requires the Room-generated implementation, whose database field runs the raw query.
        ChoiceDatabaseImpl choiceDatabase = (ChoiceDatabaseImpl) aChoiceDatabase;
        ChoiceRow choiceRow = null;

        // look up the stored choice for this app by its name
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM app_choice WHERE name= ? limit 1", 1);
        if (appName == null) {
            // A null name binds SQL NULL, and "name = NULL" never matches, so the app gets no
            // choice.
            query.bindNull(1);
        } else {
            query.bindString(1, appName);
        }
        choiceDatabase.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(choiceDatabase.database, query, false, null);
        try {
            int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int positionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            if (cursor.moveToFirst()) {
                String name = cursor.getString(nameColumn);
                int storedPosition = cursor.getInt(positionColumn);
                choiceRow = new ChoiceRow(name, storedPosition);
            }
        } finally {
            // Closing the cursor and releasing the query in finally returns the pooled query even
            // when a column lookup throws.
            cursor.close();
            query.release();
        }

        // Without a stored row, hasChoice stays false and position stays -1.
        if(choiceRow != null) {
            hasChoice = true;
            position = choiceRow.position;
        }
    }
}
