// Stand-in for Room's database base class: a SQLiteOpenHelper over real SQLite.
package androidx.room;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class RoomDatabase extends SQLiteOpenHelper {
    protected RoomDatabase(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /** Room's check against querying inside a suspending transaction; there are none here. */
    public void assertNotSuspendingTransaction() {
    }
}
