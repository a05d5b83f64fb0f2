/*
 * Shows the map hint through the shared showHint with the map title and message strings. Its flag
 * key is pref_monster_dialog_dashboard.
 */
package meteor.test.and.grade.internet.connection.speed.base;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * The map tab's hint.
 */
public class GeneralInfoDialogHelper extends DialogHelper {
    public GeneralInfoDialogHelper(MainActivity activity) {
        super(activity);
    }

    @Override
    public void execute() {
        showHint("pref_monster_dialog_dashboard", R.string.monster_map_title, R.string.monster_map_message);
    }
}
