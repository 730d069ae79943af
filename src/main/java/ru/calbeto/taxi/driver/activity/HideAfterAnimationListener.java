/*
 * Animation listener that removes the activity's popup layer from layout once its animation ends.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.view.animation.Animation;

import ru.calbeto.taxi.driver.util.AppLog;

class HideAfterAnimationListener implements Animation.AnimationListener {

    final MainActivity activity;

    HideAfterAnimationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        try {
            // GONE rather than INVISIBLE, so the layer stops taking up space; any exception here
            // is logged.
            activity.popupLayer.setVisibility(View.GONE);
        } catch (Exception ex) {
            AppLog.logException(ex);
        }
    }

    /**
     * Repeats need no action; only the end of the animation matters.
     */
    @Override
    public void onAnimationRepeat(Animation a) {
        ;
    }

    /**
     * Nothing needs doing when the animation starts.
     */
    @Override
    public void onAnimationStart(Animation a) {
        ;
    }

}
