/*
 * Opens one shared SQLite database holding speed test results and app choices, and hands out
 * wrappers over it. getInstance keeps a single instance per application context, and onCreate
 * builds both tables the first time the database is opened.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;

import app.database.ChoiceDatabase;
import app.database.ChoiceDatabaseImpl;
import meteor.test.and.grade.internet.connection.speed.dao.SpeedtestDao;

/**
 * The app's database: saved speed test results and the user's app choices. One per application.
 */
public class SpeedTestDatabase extends RoomDatabase {
    /**
     * Shared by every caller; only read and replaced inside the synchronized getInstance.
     */
    private static SpeedTestDatabase instance;

    private final Context appContext;

    private SpeedTestDatabase(Context appContext) {
        super(appContext, "speedtest.db", 1);
        this.appContext = appContext;
    }

    /**
     * Keyed on the application context rather than the caller's, so all activities and fragments
     * of one app share an instance; a different application context closes the old database before
     * a new one is opened.
     */
    public static synchronized SpeedTestDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.close();
            }
            instance = new SpeedTestDatabase(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Apart from the autoincrement id, only title and connection_type may be null.
        db.execSQL("CREATE TABLE speedtest_result (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER NOT NULL,"
                + " download INTEGER NOT NULL, upload INTEGER NOT NULL, latency INTEGER NOT NULL, latitude REAL NOT NULL,"
                + " longitude REAL NOT NULL, title TEXT, connection_type TEXT, error INTEGER NOT NULL)");
        // name is the key, so each app name holds exactly one position row.
        db.execSQL("CREATE TABLE app_choice (name TEXT PRIMARY KEY NOT NULL, position INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each call builds a new wrapper over this same database.
     */
    public SpeedtestDao speedtestDao() {
        return new SpeedtestDao(this);
    }

    public ChoiceDatabase choiceDatabase() {
        return new ChoiceDatabaseImpl(this);
    }
}
