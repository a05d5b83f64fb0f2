/*
 * Shows the pro hint through the shared showHint with the pro title and message strings, under the
 * pref_monster_dialog_pro flag key.
 */
package meteor.test.and.grade.internet.connection.speed.base;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * The first hint: the user is all set.
 */
public class ProDialogHelper extends DialogHelper {
    public ProDialogHelper(MainActivity activity) {
        super(activity);
    }

    @Override
    public void execute() {
        showHint("pref_monster_dialog_pro", R.string.monster_pro_title, R.string.monster_pro_message);
    }
}
