/*
 * Chained onto the label's fade-out: when that ends, the label gets the stored text and a 250 ms
 * fade from fully transparent to opaque starts. Start and repeat events are ignored. The text is
 * fixed at construction, so each new label text needs its own listener.
 */
package app.results;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * When the label has faded out, sets its new text and fades it back in.
 */
public class ResultFadeListener implements Animation.AnimationListener {
    public final ResultsFragment.ResultsView resultsView;
    public final String text;

    public ResultFadeListener(ResultsFragment.ResultsView resultsView, String text) {
        this.resultsView = resultsView;
        this.text = text;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The text changes while the label is faded out, so the swap itself is not seen.
        resultsView.labelView.setText(text);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(250);
        resultsView.labelView.startAnimation(fadeIn);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
