/*
 * Shows the history hint through the shared showHint with the history title and message strings,
 * under the pref_monster_dialog_history flag key.
 */
package meteor.test.and.grade.internet.connection.speed.base;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * The history tab's hint.
 */
public class HistoryDialogHelper extends DialogHelper {
    public HistoryDialogHelper(MainActivity activity) {
        super(activity);
    }

    @Override
    public void execute() {
        showHint("pref_monster_dialog_history", R.string.monster_history_title, R.string.monster_history_message);
    }
}
