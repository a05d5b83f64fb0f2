package meteor.test.and.grade.internet.connection.speed.base;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.dialogs.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

/**
 * A hint dialog of the main screen, run by the monster dialog manager once it is ready.
 */
public abstract class DialogHelper {
    public final MainActivity activity;

    protected DialogHelper(MainActivity activity) {
        this.activity = activity;
    }

    public abstract void execute();

    /** The activity's monster dialog, made over its root view the first time. */
    protected MonsterDialog dialog() {
        if (activity.monsterDialog == null) {
            activity.monsterDialog = new MonsterDialog(activity.rootView);
        }
        return activity.monsterDialog;
    }

    /** Shows the hint, hides the monster's hint bubble and stores the hint's flag. */
    protected void showHint(String flag, int titleRes, int messageRes) {
        MonsterDialog dialog = dialog();
        dialog.setPositiveButton(activity.getString(R.string.got_it), null);
        dialog.show(activity.getString(titleRes), activity.getString(messageRes), null);
        activity.monsterDialogManager.reset();
        PreferencesManager.getInstance().getPreferences().edit().putBoolean(flag, true).apply();
    }
}
