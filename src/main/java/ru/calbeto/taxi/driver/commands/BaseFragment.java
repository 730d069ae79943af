/*
 * Base fragment that does three things: it registers itself with a FragmentNavigator on first
 * creation, opens customizing screens in response to messages, and filters item callbacks before
 * passing them to an optional ItemCallback. Messages 13 and 37 open a customizing activity for the
 * payload's creation order. When no activity is attached, the request is re-sent as a message
 * carrying the view params instead. The launched activity's answer comes back through
 * onActivityResult. onPositionChanged and onItemsLoaded are final. Subclasses intercept them
 * through showStandardMessage and consumeSelection, and anything not consumed is forwarded to
 * callback.
 */
package ru.calbeto.taxi.driver.commands;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import ru.calbeto.messaging.TriggerListener;
import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.activity.ActivityBase;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing_ForStateView;
import ru.calbeto.taxi.driver.app.ItemCallback;
import ru.calbeto.taxi.driver.app.taxometer.TaxometerController;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.ui.ExtendedOrderRow;
import ru.calbeto.taxi.driver.ui.ListEntry;
import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.util.AppLog;

public abstract class BaseFragment extends Fragment implements TriggerListener, ItemCallback {
    /**
     * Set by the constructor and cleared in the first onCreate, so later onCreate calls on the
     * same instance skip the navigator registration.
     */
    protected boolean registerPending = false;
    /**
     * Receiver for calls this fragment does not consume; while null, forwarded calls are dropped.
     */
    protected ItemCallback callback;
    /**
     * Shared by both customizing launches; onActivityResult handles only this code and hands any
     * other code to the superclass.
     */
    int requestCode = 1;
    /**
     * When true, onStart skips the relayout.
     */
    boolean hidden = false;
    /**
     * Raised by onTrigger and not cleared anywhere in this class.
     */
    protected boolean refreshPending = false;
    /**
     * Assigned in onCreate and null before it.
     */
    public SharedPreferences prefs;

    /**
     * initFragment runs inside the constructor, so a subclass override executes before that
     * subclass's own field initialisers.
     */
    public BaseFragment() {
        registerPending = true;
        initFragment();
    }

    /**
     * The wait indicator shown before launching is hidden again in onActivityResult; the view id
     * travels in the "id_view" extra.
     */
    private void openCustomizing(long viewId) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // без активности передаём запрос через сообщение
            MessageSender.send(new Message2(13, ServiceProxy.getInstance().getViewParams(viewId)));
            return;
        }
        showProgress();

        if (activity != null) {
            Intent intent = new Intent(getActivity(), ActivityCustomizing.class);
            intent.putExtra("id_view", viewId);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same flow as openCustomizing, but the fallback message is 37 and a state-specific activity
     * is chosen by platform version.
     */
    private void openCustomizingForState(long viewId) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            MessageSender.send(new Message2(37, ServiceProxy.getInstance().getViewParams(viewId)));
            return;
        }
        showProgress();

        Intent intent;
        // API 11 and above use the state-view customizing activity; older versions fall back to
        // the general one.
        if (Build.VERSION.SDK_INT >= 11) {
            intent = new Intent(activity, ActivityCustomizing_ForStateView.class);
        } else {
            intent = new Intent(activity, ActivityCustomizing.class);
        }

        intent.putExtra("id_view", viewId);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onTrigger() {
        refreshPending = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        {
            hideProgress();
        }

        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String[] selectedItems = data.getStringArrayExtra("selected_items");
                int sourceLevel = data.getIntExtra("command_id", 0);
                int sourceId = data.getIntExtra("operation_id", 0);
                boolean isSelectResult = data.getBooleanExtra("is_select_result", false);
                // Only a result that is not a selection counts as a chosen command.
                if (!isSelectResult)
                    onCommandSelected(sourceLevel, sourceId);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the host activity's application context, so onCreate needs an attached activity.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        if (registerPending) {
            registerPending = false;

            // A navigating parent fragment takes precedence over the activity; if neither
            // implements FragmentNavigator, no one is asked to show this fragment.
            if (getParentFragment() != null && getParentFragment() instanceof FragmentNavigator) {
                ((FragmentNavigator) getParentFragment()).showFragment(this);
            } else if (getActivity() instanceof FragmentNavigator) {
                ((FragmentNavigator) getActivity()).showFragment(this);
            }
        }
    }

    /**
     * Tolerates a null view, so callers can pass lookups that may have failed.
     */
    public void setViewVisibility(final View view, final int visible) {
        if (view != null) {
            view.setVisibility(visible);
        }
    }

    /**
     * Only logs the chosen entry, and only while DefaultValues.isDisabled() returns true; a null
     * item is logged as "null".
     */
    public void selectItem(ListEntry item) {
        if (DefaultValues.isDisabled()) {
            AppLog.logInfo("Отрабатываем команду с id = " + (item == null ? "null" : item.id) + " name = " + (item == null ? "null" : item.text));
        }
    }

    /**
     * Routed through onItemsLoaded, so selections pass the same consumeSelection filter before
     * reaching callback.
     */
    public void onItemsSelected(String[] result, int sourceType, int sourceId) {
        onItemsLoaded(result, sourceType, sourceId);
    }

    /**
     * Returns true only for 13 and 37, which are fully handled here. Command 22 triggers a
     * relayout but still returns false, as does any other command. For 13 and 37 the payload must
     * be a ListItemBase, or the cast throws.
     */
    public boolean handleMessage(Message2 message) {
        int signal = message.command;
        switch (signal) {
            case 13:
                ListItemBase item = (ListItemBase) message.payload;
                openCustomizing(item.getCreationOrder());
                return true;

            case 37:
                ListItemBase stateView = (ListItemBase) message.payload;
                openCustomizingForState(stateView.getCreationOrder());
                return true;

            case 22:
                relayoutView();
                break;
        }
        return false;
    }


    /**
     * Retaining the instance keeps fields such as callback and prefs across activity recreation.
     */
    protected void initFragment() {
        setRetainInstance(true);
    }

    /**
     * The progress helpers act only when the host activity is an ActivityBase; with no activity,
     * or another type, they do nothing.
     */
    protected void showProgress() {
        if (getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).showWaitingLong();
        }
    }

    protected void showProgressIndefinitely() {
        if (getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).showWaitingIndefinitely();
        }
    }

    protected void hideProgress() {
        if (getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).hideWaiting();
        }
    }

    /**
     * No-op until the view has been created.
     */
    public void relayoutView() {
        if (getView() != null) {
            getView().requestLayout();
        }
    }

    @Override
    public final void onPositionChanged(final int sourceLevel, final int sourceId) {
        if (showStandardMessage(sourceLevel, sourceId)) {
            return;
        }

        if (callback != null) {
            callback.onPositionChanged(sourceLevel, sourceId);
        }
    }

    @Override
    public final void onItemsLoaded(String[] response, int sourceLevel, int sourceId) {
        if (consumeSelection(response, sourceLevel, sourceId)) {
            return;
        }

        if (callback != null) {
            callback.onItemsLoaded(response, sourceLevel, sourceId);
        }
    }

    /**
     * Hook for results from the customizing activity; does nothing by default.
     */
    protected void onCommandSelected(int source_level, int source_id) {

    }

    @Override
    public void onItemsUpdated(String[] response, int sourceLevel, int sourceId) {
        if (callback != null) {
            callback.onItemsUpdated(response, sourceLevel, sourceId);
        }
    }

    @Override
    public void onStart() {
        // The relayout runs before super.onStart.
        if (!hidden) {
            relayoutView();
        }

        super.onStart();
    }

    /**
     * The taxometer controller gets the action first. Only when it returns false is the action
     * forwarded, with action as sourceLevel and position as sourceId.
     */
    public void handleCommand(int action, int position) {
        if (TaxometerController.getInstance().onCommand(action)) return;

        onPositionChanged(action, position);
    }

    /**
     * Default consumes nothing, so every response is forwarded.
     */
    protected boolean consumeSelection(String[] response, int sourceLevel, int sourceId) {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    /**
     * For level 37, builds a hidden ExtendedOrderRow titled with the standard-messages string. The
     * row carries an ActionMenu owned by this fragment and the min and max distance settings under
     * keys 84 and 85. It is passed to showAdditionalWindow and reported as consumed. Every other
     * level returns false.
     */
    protected boolean showStandardMessage(int sourceLevel, int sourceId) {
        // показываем окно стандартных сообщений
        if (sourceLevel == 37) {
            ExtendedOrderRow filter = new ExtendedOrderRow(getString(R.string.standart_messages), new ActionMenu(this), (short) 84, DriverSettings.getInstance().minDistance, (short) 85, DriverSettings.getInstance().maxDistance);
            filter.visible = false;
            ServiceProxy.getInstance().showAdditionalWindow(filter);

            return true;
        }

        return false;
    }
}
