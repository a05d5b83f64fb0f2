/*
 * Base for the main screen's hint steps. Each subclass implements execute, and all of them share
 * one MonsterDialog kept on the activity, so whichever helper calls dialog first creates it.
 */
package meteor.test.and.grade.internet.connection.speed.base;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.dialogs.MonsterDialog;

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
        // Created lazily from rootView, which must already be set when the first helper runs.
        if (activity.monsterDialog == null) {
            activity.monsterDialog = new MonsterDialog(activity.rootView);
        }
        return activity.monsterDialog;
    }

    /** Shows the hint, hides the monster's hint bubble and stores the hint's flag. */
    protected void showHint(String flag, int titleRes, int messageRes) {
        dialog().showHint(flag, titleRes, messageRes);
        activity.monsterDialogManager.reset();
    }
}
