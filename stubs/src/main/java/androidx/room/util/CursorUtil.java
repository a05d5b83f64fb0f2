// Stand-in for Room's CursorUtil: a column's index, or an error naming the missing column.
package androidx.room.util;

import android.database.Cursor;

public final class CursorUtil {
    public static int getColumnIndexOrThrow(Cursor cursor, String name) {
        // No retry with the name in backticks, as Room makes.
        return cursor.getColumnIndexOrThrow(name);
    }
}
