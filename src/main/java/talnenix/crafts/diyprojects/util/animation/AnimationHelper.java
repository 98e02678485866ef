/*
 * Static helpers that start view animations, each with an optional listener (the shorter overloads
 * pass null). Show and hide are built in code as 500 ms vertical slides, accelerating, over a
 * distance equal to the view's own height. Grow, shrink, slide-out and rebound load their
 * animation from XML resources. Each show, hide, grow or shrink call replaces the matching static
 * field, so those fields hold the animation most recently started by that helper.
 */
package talnenix.crafts.diyprojects.util.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import talnenix.crafts.diyprojects.R;

public class AnimationHelper {

    /**
     * Overwritten on every showAnimation or hideAnimation call, so a listener reading these fields
     * sees the latest animation, not necessarily its own.
     */
    public static TranslateAnimation showAnim, hideAnim;

    public static Animation growAnim;

    public static Animation shrinkAnim;

    static public void showAnimation(View show) {
        showAnimation(show, null);
    }

    static public void showAnimation(View show, Animation.AnimationListener showListener) {
        // Made visible first so the view is drawn while it slides in; if it has not been laid out
        // yet, getHeight is 0 and the slide covers no distance.
        show.setVisibility(View.VISIBLE);
        // Starts one view height below its place and moves to rest, e.g. height 120 starts 120 px
        // lower.
        showAnim = new TranslateAnimation(0, 0, show.getHeight(), 0);
        showAnim.setAnimationListener(showListener);
        showAnim.setDuration(500);
        showAnim.setInterpolator(new AccelerateInterpolator(1.0f));
        show.startAnimation(showAnim);
    }

    static public void hideAnimation(View hide) {
        hideAnimation(hide, null);
    }

    static public void hideAnimation(View hide, Animation.AnimationListener hideListener) {
        // Visibility is not changed here, so a caller that wants the view gone after sliding down
        // by its height must do so from the listener.
        hideAnim = new TranslateAnimation(0, 0, 0, hide.getHeight());
        hideAnim.setAnimationListener(hideListener);
        hideAnim.setDuration(500);
        hideAnim.setInterpolator(new AccelerateInterpolator(1.0f));
        hide.startAnimation(hideAnim);
    }

    static public void growAnimation(Context context, final View grow) {
        growAnimation(context, grow, null);
    }

    static public void growAnimation(Context context, final View grow, Animation.AnimationListener growListener) {
        // Only GONE is switched to VISIBLE; an INVISIBLE view stays invisible while the grow
        // animation runs.
        if (grow.getVisibility() == View.GONE) {
            grow.setVisibility(View.VISIBLE);
        }
        growAnim = AnimationUtils.loadAnimation(context, R.anim.grow);
        growAnim.setAnimationListener(growListener);
        grow.startAnimation(growAnim);
    }

    static public void shrinkAnimation(Context context, final View shrink) {
        shrinkAnimation(context, shrink, null);
    }

    static public void shrinkAnimation(Context context, final View shrink, Animation.AnimationListener shrinkListener) {
        // Like hideAnimation, this leaves visibility unchanged.
        shrinkAnim = AnimationUtils.loadAnimation(context, R.anim.shrink);
        shrinkAnim.setAnimationListener(shrinkListener);
        shrink.startAnimation(shrinkAnim);
    }

    static public void slideOutAnimation(Context context, View slideOut, Animation.AnimationListener slideListener) {
        final Animation animationOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        animationOut.setAnimationListener(slideListener);
        slideOut.startAnimation(animationOut);
    }

    static public void reboundAnimation(Context context, View viewMoreImage) {
        reboundAnimation(context, viewMoreImage, null);
    }

    static public void reboundAnimation(Context context, View viewMoreImage, Animation.AnimationListener reboundListener) {
        final Animation reboundAnim = AnimationUtils.loadAnimation(context, R.anim.rebound);
        reboundAnim.setAnimationListener(reboundListener);
        viewMoreImage.startAnimation(reboundAnim);
    }

}
