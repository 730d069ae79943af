/*
 * When the confirmation countdown ends, hides the progress bar it was given and calls acceptOffer,
 * which does nothing if the driver has already answered. Failures are logged.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;
import android.view.animation.Animation;
import ru.calbeto.taxi.driver.util.AppLog;

class ConfirmAnimationListener implements Animation.AnimationListener {

    final AuctionConfirmationFragment f;
    /**
     * The bar is passed in because the fragment keeps it only in a local variable, not in a field.
     */
    final View progressView;

    ConfirmAnimationListener(AuctionConfirmationFragment f, View progressView) {
        this.f = f;
        this.progressView = progressView;
    }

    /**
     * Start and repeat events need no action.
     */
    @Override
    public void onAnimationStart(Animation animator) {
    }

    @Override
    public void onAnimationEnd(Animation animator) {
        try {
            progressView.setVisibility(View.GONE);
            this.f.acceptOffer();
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animator) {
    }
}
