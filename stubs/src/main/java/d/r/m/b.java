// Stand-in for Room's DBUtil: runs a query on the database, binding its arguments (nulls too).
package d.r.m;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.CancellationSignal;

import d.r.RoomDatabase;
import d.r.i_2;

public final class b {
    public static Cursor a(RoomDatabase database, i_2 query, boolean maybeCopy, CancellationSignal signal) {
        return database.getReadableDatabase().rawQueryWithFactory((db, driver, table, sqliteQuery) -> {
            for (int i = 0; i < query.args.length; i++) {
                Object arg = query.args[i];
                if (arg == null) {
                    sqliteQuery.bindNull(i + 1);
                } else {
                    sqliteQuery.bindString(i + 1, arg.toString());
                }
            }
            return new SQLiteCursor(driver, table, sqliteQuery);
        }, query.sql, null, null, signal);
    }
}
