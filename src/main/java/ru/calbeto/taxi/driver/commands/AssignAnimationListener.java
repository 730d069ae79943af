/*
 * Runs when the countdown animation on an AssignOrderFragment's progress bar ends. It clears the
 * service cache, hides the bar and posts a code-67 message with the order title, and it logs any
 * failure instead of throwing it.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;
import android.view.animation.Animation;
import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.util.AppLog;

class AssignAnimationListener implements Animation.AnimationListener {

    final AssignOrderFragment fragment;

    AssignAnimationListener(AssignOrderFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Start and repeat events need no handling, because only the end of the countdown matters.
     */
    @Override
    public void onAnimationStart(Animation animator) {
    }

    @Override
    public void onAnimationEnd(Animation animator) {
        try {
            ServiceProxy.getInstance().clearAppCache();
            this.fragment.progressView.setVisibility(View.GONE);
            MessageSender.send(new Message2(67, this.fragment.assignment.getTitle()));
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animator) {
    }
}
