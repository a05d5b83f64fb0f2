/*
 * Wraps the RoomDatabase that it is handed, exposed as the public field database.
 */
package app.database;

import androidx.room.RoomDatabase;

/**
 * The app choices, in the app's speed test database.
 */
public class ChoiceDatabaseImpl implements ChoiceDatabase {
    public final RoomDatabase database;

    public ChoiceDatabaseImpl(RoomDatabase database) {
        this.database = database;
    }
}
