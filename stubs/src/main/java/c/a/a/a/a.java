// Stand-in for Room's CursorUtil: a column's index, or an error naming the missing column.
package c.a.a.a;

import android.database.Cursor;

public final class a {
    public static int a(Cursor cursor, String name) {
        return cursor.getColumnIndexOrThrow(name);
    }
}
