/*
 * Sizes ActivityCustomizing as a floating window and filters service messages before the parent
 * sees them. It registers uiHandler through registerListener and passes isFinishing() when
 * unregistering.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import ru.calbeto.event.Message2;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.ui.ListItemBase;

public class ActivityCustomizing_ForStateView extends ActivityCustomizing {

    @Override
    protected void handleServiceMessage(Message2 serviceMessage) {
        switch (serviceMessage.command) {
            // 38 goes on to the parent only when it carries this screen's own uiHandler; 37 about
            // this same view is dropped.
            case 38:
                if (serviceMessage.payload != uiHandler) {
                    return;
                }
                break;
            case 37:
                if (serviceMessage.payload instanceof ListItemBase && ((ListItemBase) serviceMessage.payload).getCreationOrder() == viewId) {
                    return;
                }
                break;
            case 16:
                // A close request for this view cancels and finishes without asking the service to
                // close the window; any other 16 falls through to the parent's own check.
                if (serviceMessage.payload instanceof Long && (Long) serviceMessage.payload == viewId) {

                    setResult(RESULT_CANCELED);
                    finish();

                    return;
                }
        }
        super.handleServiceMessage(serviceMessage);
    }

    @Override
    protected void dismissBlockingMessage() {
        // Uses registerListener with true instead of the parent's addListener.
        ServiceProxy.getInstance().registerListener(uiHandler, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        if (window != null) {
            // Portrait takes 95% of the display width and 85% of its height; otherwise it takes
            // 75% of the width and the full height. Example: a 1080 by 1920 portrait display gives
            // 1026 by 1632.
            int width = (int) (getString(R.string.orientation).equalsIgnoreCase("port") ? getWindowManager().getDefaultDisplay().getWidth() * 0.95 : getWindowManager().getDefaultDisplay().getWidth() * 0.75);
            int height = getString(R.string.orientation).equalsIgnoreCase("port") ? (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.85) : ViewGroup.LayoutParams.MATCH_PARENT;
            window.setLayout(width, height);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The service shows its state again only once this window is finishing (onDestroy): before
     * closeWindow it would show this closing view again.
     */
    @Override
    protected void toggleBackgroundColor() {
        ServiceProxy.getInstance().removeListener(uiHandler, isFinishing());
    }

    @Override
    protected void onStartHook() {
        super.onStartHook();
    }
}
