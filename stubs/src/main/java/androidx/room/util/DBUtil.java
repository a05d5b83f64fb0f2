// Stand-in for Room's DBUtil: runs a query on the database, binding its arguments (nulls too).
package androidx.room.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public final class DBUtil {
    public static Cursor query(RoomDatabase database, RoomSQLiteQuery query, boolean maybeCopy, CancellationSignal signal) {
        return database.getReadableDatabase().rawQueryWithFactory((db, driver, table, sqliteQuery) -> {
            for (int i = 0; i < query.args.length; i++) {
                Object arg = query.args[i];
                if (arg == null) {
                    sqliteQuery.bindNull(i + 1);
                } else {
                    // Every value binds as text; Room binds longs, doubles and blobs by type.
                    sqliteQuery.bindString(i + 1, arg.toString());
                }
            }
            return new SQLiteCursor(driver, table, sqliteQuery);
        }, query.sql, null, null, signal);
    }
}
