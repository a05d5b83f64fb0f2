/*
 * Makes sure the shared monster dialog exists, then asks the speed test fragment, if set, to show
 * its start dialog.
 */
package meteor.test.and.grade.internet.connection.speed.base;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * Run on every resume: makes the monster dialog ready and shows the test start hint once.
 */
public class StartDialogHelper extends DialogHelper {
    public StartDialogHelper(MainActivity activity) {
        super(activity);
    }

    @Override
    public void execute() {
        // Called only for its side effect of creating the dialog.
        dialog();
        if (activity.speedtestFragment != null) {
            activity.speedtestFragment.showTestStartDialog(false);
        }
    }
}
