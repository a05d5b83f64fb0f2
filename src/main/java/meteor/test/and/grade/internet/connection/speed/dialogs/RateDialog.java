/*
 * Builds a row of five star views as the monster dialog's content; tapping star n records n as the
 * rating, selects the first n stars and reports n to the listener.
 */
package meteor.test.and.grade.internet.connection.speed.dialogs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.listeners.MonsterActionListener;

/**
 * The rate prompt's content: five stars; choosing one tells the listener the rating.
 */
public class RateDialog {
    public final LinearLayout contentView;
    public int rating;

    public RateDialog(final MonsterActionListener listener, MonsterDialog dialog) {
        contentView = new LinearLayout(dialog.view.getContext());
        for (int i = 1; i <= 5; i++) {
            final int stars = i;
            TextView star = (TextView) View.inflate(dialog.view.getContext(), R.layout.rate_star, null);
            star.setOnClickListener(v -> {
                rating = stars;
                for (int s = 0; s < contentView.getChildCount(); s++) {
                    // For example, tapping the third star selects children 0, 1 and 2 and
                    // deselects 3 and 4.
                    contentView.getChildAt(s).setSelected(s < stars);
                }
                listener.onRatingSelected(stars);
            });
            contentView.addView(star);
        }
    }
}
