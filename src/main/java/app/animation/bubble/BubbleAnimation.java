/*
 * Sizes a bubble ImageView from the screen width and picks a random layer count, lifetime and
 * start delay for it, all in the constructor, which then writes the size into the view's layout
 * params and requests a layout. isAnimated is static, so each new instance overwrites it for every
 * instance.
 */
package app.animation.bubble;

import android.animation.ValueAnimator;
import android.widget.ImageView;

import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BubbleAnimation {

    public static final Random random = new Random();

    public ImageView bubble;
    public static boolean isAnimated;
    public int screenWidth;

    public List<ValueAnimator> animators = new ArrayList<>();

    public long layers;
    public float size;
    public long lifetime;
    public long startDelay;


    public BubbleAnimation(ImageView bubble, boolean isAnimated) {
        this.bubble = bubble;
        this.isAnimated = isAnimated;
        this.screenWidth = ViewUtils.getScreenWidth();

        // Between 3 and 19 layers.
        int layerCount = random.nextInt(17) + 3;
        int lifetimeReduction = 0;
        size = screenWidth / 20;

        if (this.isAnimated) {
            int randomBig = random.nextInt(100) + 1;

            // One chance in 100: a half-screen bubble with no layers and 5000 taken off its
            // lifetime.
            if (randomBig <= 1) {
                size = screenWidth / 2;
                layerCount = 0;
                lifetimeReduction = 5000;
            } else {
                // Integer division, then scaled by 0.6 below; for example, a 1080 width with 7
                // layers gives 1080 / 10 = 108, then 64.8, which is stored as 64 px.
                size = screenWidth / (layerCount + 3);
            }
        }

        layers = layerCount;
        size = (float) (size * 0.6);
        // For example, 7 layers gives 10000 + 3500 = 13500, and the big bubble gives 10000 + 0 -
        // 5000 = 5000.
        lifetime = 10000 + (layers * 500) - lifetimeReduction;
        startDelay = 100 + random.nextInt(5000);

       bubble.getLayoutParams().width = (int) size;
       bubble.getLayoutParams().height = (int) size;
       bubble.requestLayout();


    }



}
