/*
 * Hosts one service-supplied view, looked up by the id_view intent extra, in a two-tab screen. The
 * status tab holds a fragment chosen by the view's type, and the menu tab is driven by a
 * GridMenuController. Commands picked by the user or returned as request codes pass through
 * debouncing, filtering and a fixed branch order. Most of them end by setting a result, triggering
 * the view, finishing and asking ServiceProxy to close the window. The activity registers its
 * uiHandler with ServiceProxy on creation and unregisters it on several close paths and in
 * onDestroy. Service messages go to the current presenter first, then to the close handlers here,
 * then to the base class.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.event.Message2;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.app.AppUtils;
import ru.calbeto.taxi.driver.commands.BaseFragment;
import ru.calbeto.taxi.driver.commands.CommandScreen;
import ru.calbeto.taxi.driver.commands.CustomizingGridFragment;
import ru.calbeto.taxi.driver.commands.CustomizingListFragment;
import ru.calbeto.taxi.driver.commands.GridAlertFragment;
import ru.calbeto.taxi.driver.commands.GridMenuController;
import ru.calbeto.taxi.driver.commands.InputQueryFragment;
import ru.calbeto.taxi.driver.commands.MenuCallback;
import ru.calbeto.taxi.driver.commands.OrderPricingFragment;
import ru.calbeto.taxi.driver.commands.PaymentCheckFragment;
import ru.calbeto.taxi.driver.commands.StandardMessagesFragment;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.model.Row;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.ui.ButtonPairRow;
import ru.calbeto.taxi.driver.ui.DispatchListener;
import ru.calbeto.taxi.driver.ui.DrawableResolver;
import ru.calbeto.taxi.driver.ui.ExtendedOrderRow;
import ru.calbeto.taxi.driver.ui.FormRow;
import ru.calbeto.taxi.driver.ui.IntPairItem;
import ru.calbeto.taxi.driver.ui.ListEntry;
import ru.calbeto.taxi.driver.ui.ListItem2;
import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.ui.MessageView;
import ru.calbeto.taxi.driver.ui.OptionsGroup;
import ru.calbeto.taxi.driver.ui.OrderRow;
import ru.calbeto.taxi.driver.ui.PriceListView;
import ru.calbeto.taxi.driver.ui.PromoRow;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;

/**
 * Acts as menu callback and dispatch listener for the fragments it creates, passing itself into
 * each presenter's constructor.
 */
public class ActivityCustomizing extends ActivityBase implements MenuCallback, DispatchListener {
    /**
     * Created in initContent2, so it stays null when onCreate stops at an earlier check;
     * onStartHook tests for that.
     */
    GridMenuController menuController;
    /**
     * Id and time of the last accepted command in selectItem; a time of 0 means none yet, which
     * turns off the five-second repeat check.
     */
    int lastCommandId;
    long lastCommandTime;
    /**
     * Status-tab fragment, created once in showBlockingMessage and reused afterwards; it gets the
     * first chance at every service message.
     */
    BaseFragment currentPresenter;
    OptionsGroup currentView;
    /**
     * Taken from the id_view extra, where -1 means absent; it is sent back in finishWithResult and
     * compared with message payloads by the subclass.
     */
    long viewId;
    TabHost tabHost;
    /**
     * Static, so the chosen tab survives the activity being recreated; an empty value falls back
     * to the status tab.
     */
    static String lastTabTag = "";

    /**
     * False when the view holds exactly one item whose class is not IntPairItem, or when it has
     * editors; getItems removes printable commands only when this returns true. An empty item list
     * returns true.
     */
    private boolean isBackAllowed() {
        if (currentView != null && currentView instanceof OptionsGroup) {
            Vector items = currentView.getItems();
            if (items != null) {
                if ((items.size() == 1 && !(items.elementAt(0) instanceof IntPairItem)) || currentView.hasEditors()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Clearing dismissable makes onKeyDown swallow the back key for this form view.
     */
    private BaseFragment createFormPresenter(PromoRow source) {
        CustomizingGridFragment view = new CustomizingGridFragment(source, this, this, this, this);
        source.dismissable = false;
        return view;
    }

    private BaseFragment createListPresenter(OrderRow source) {
        return new CustomizingListFragment(source, this, this, this, this);
    }

    private BaseFragment createRoutePresenter(FormRow source) {
        return new InputQueryFragment(source, this, this, this);
    }

    private BaseFragment createOrderPresenter(PriceListView source) {
        return new OrderPricingFragment(source, this, this, this);
    }

    private BaseFragment createTaskPresenter(MessageView source) {
        return new PaymentCheckFragment(source, this, null, this);
    }

    private CommandScreen createMenuPresenter(ButtonPairRow source) {
        return new GridAlertFragment(source, this, this);
    }

    private CommandScreen createDialogPresenter(ExtendedOrderRow source) {
        return new StandardMessagesFragment(source, this, this, this);
    }

    /**
     * A null list or more than two commands passes false and leaves the current tab alone. Zero,
     * one or two commands switch to the status tab and pass true. Example: three commands give
     * false.
     */
    private void updateTabs(Vector commands) {
        boolean show = true;
        if (commands == null || commands.size() > 2) {
            show = false;
        } else {
            tabHost.setCurrentTabByTag("status");
        }
        setTabsVisible(show);
    }

    private void removeHiddenCommands(Vector commands) {
        if (commands != null && commands.size() >= 1) {
            // Walks backward so that removing an entry does not shift the indices still to be
            // visited.
            for (int i = commands.size() - 1; i >= 0; i--) {
                // Elements are cast to ListEntry, so any other element type throws
                // ClassCastException.
                int cmdId = ((ListEntry) commands.elementAt(i)).id;
                if (AppUtils.isPrintable(cmdId))
                    commands.remove(i);
            }
        }
    }

    /**
     * Returns false for any command other than 7 and 37, which lets handleRequestCode go on to its
     * later branches.
     */
    private boolean handleCommand(int command, int opId) {
        boolean handled = true;
        switch (command) {
            // Cancels the screen: it unregisters uiHandler, triggers the view, finishes and asks
            // the service to close the window.
            case 7:
                setResult(RESULT_CANCELED);
                toggleBackgroundColor();
                currentView.onTrigger();
                finish();

                ServiceProxy.getInstance().closeWindow(currentView);

                break;
            // Opens the standard messages as a separate window unless this screen already shows
            // them; 84 and 85 are passed as they stand, each followed by the minimum or maximum
            // distance setting.
            case 37:
                if (currentView instanceof ExtendedOrderRow) {
                    // the standard messages are already shown
                } else {
                    ExtendedOrderRow messageView = new ExtendedOrderRow(getString(R.string.standart_messages), new CustomizingItemList(this),
                            (short) 84, DriverSettings.getInstance().minDistance, (short) 85, DriverSettings.getInstance().maxDistance);

                    ServiceProxy.getInstance().showAdditionalWindow(messageView);
                }
                break;
            default:
                // Even an unhandled command leaves the result set to cancelled.
                setResult(RESULT_CANCELED);
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public Vector getItems() {
        // Without a view an empty list is returned, and the tabs and presenter are left untouched.
        if (currentView == null) {
            return new Vector();
        }

        Vector commands = currentView.getDisplayItems(this);
        // Printable commands are dropped only when isBackAllowed is true.
        if (isBackAllowed()) {
            removeHiddenCommands(commands);

        }

        // Tab state follows the filtered count, so filtering that brings a list down to two
        // commands also switches to the status tab.
        updateTabs(commands);

        // A command screen receives the same filtered Vector that is returned.
        if (currentPresenter instanceof CommandScreen) {
            ((CommandScreen) currentPresenter).onCommandsLoaded(commands);
        }
        return commands;
    }

    @Override
    public Row createPrompt(short optionId, String query, int links, boolean deltaMode) {
        return ServiceProxy.getInstance().queryRow(optionId, query, links, deltaMode);
    }

    @Override
    protected void handleServiceMessage(Message2 serviceMessage) {
        // A presenter that reports the message as handled ends all processing here.
        if (currentPresenter != null && currentPresenter.handleMessage(serviceMessage)) {
            return;
        }

        switch (serviceMessage.command) {
            // Closes the screen without unregistering uiHandler or triggering the view.
            case 12:
                setResult(RESULT_CANCELED);
                finish();

                ServiceProxy.getInstance().closeWindow(currentView);

                break;
            case 16:
                // Closes only when the Long payload equals this view's creation order; any other
                // 16 message is dropped and not passed to the base class.
                if (currentView != null && (Long) serviceMessage.payload == currentView.getCreationOrder()) {
                    setResult(RESULT_CANCELED);
                    finish();

                    ServiceProxy.getInstance().closeWindow(currentView);

                }
                break;
            default:
                super.handleServiceMessage(serviceMessage);
                break;
        }
    }

    @Override
    public void selectItem(ListEntry command) {
        if (DefaultValues.isDisabled())
            AppLog.logInfo("Отрабатываем команду с id = " + (command == null ? "null" : command.id) + " name = " + (command == null ? "null" : command.text));

        // the same command repeated within five seconds is ignored
        if (command.id == lastCommandId) {
            long now = System.currentTimeMillis();
            // Example: id 20 is accepted at t=1000 ms and repeated at 4000 ms, so it is dropped
            // (3000 < 5000). The drop leaves lastCommandTime at 1000, so a repeat at 6500 ms
            // passes. Control codes are never dropped.
            if (lastCommandTime > 0) {
                if (now - lastCommandTime < 5000L && !AppUtils.isControlCode(command.id)) {
                    return;
                }
            }
        }
        // Recorded before dispatch, so a command also blocks its own repeat when its handling
        // later fails.
        lastCommandId = command.id;
        lastCommandTime = System.currentTimeMillis();

        if (AppUtils.isPrintable(command.id)) { // запрос текста
            boolean hasEditors = currentView.hasEditorItems();
            // The text sent is the title of the view's first item when the view has editor items;
            // otherwise it is an empty array.
            String[] items = hasEditors ? new String[]{((ListItem2) currentView.getItems().get(0)).getTitle()} : new String[0];
            onItemsLoaded(items, command.id, currentView.getTypeId());
        } else {
            onPositionChanged(command.id, currentView.getTypeId());
        }

        tabHost.setCurrentTabByTag("status"); //both for text and control commands
    }

    @Override
    public void onOptionSelected(short command, int links, boolean deltaMode) {
        ServiceProxy.getInstance().requestTableData(command, links, deltaMode);
    }

    /**
     * Builds the OK result: is_select_result tells the caller whether selected_items is present,
     * and id_view echoes viewId. The result is set before finish so that it reaches the caller.
     */
    void finishWithResult(String[] items, int command, int opId, int listId) {
        Intent result = new Intent();
        result.putExtra("is_select_result", items != null);
        result.putExtra("id_view", viewId);
        if (items != null) {
            result.putExtra("selected_items", items);
        }
        result.putExtra("command_id", command);
        result.putExtra("operation_id", opId);
        result.putExtra("list_id", listId);
        setResult(RESULT_OK, result);

        // Unregisters uiHandler and triggers the view before finishing; closeWindow comes last.
        toggleBackgroundColor();
        currentView.onTrigger();
        finish();

        ServiceProxy.getInstance().closeWindow(currentView);

    }

    /**
     * The branch order matters: base class first, then control codes that handleCommand accepts,
     * then excluded commands, then printable ones, and anything else is sent to the service. A
     * control code that handleCommand rejects falls through to the later checks.
     */
    @Override
    protected boolean handleRequestCode(int command, int opId) {
        boolean handled = super.handleRequestCode(command, opId);

        if (handled) {
            return true;
        }

        if (AppUtils.isControlCode(command) && handleCommand(command, opId)) {
            // Each closing branch acts only while the view is not destroyed and allows the
            // command; otherwise it only reports the command as handled.
            if (!currentView.isDestroyed() && currentView.isAllowed(command)) {
                currentView.onTrigger();
                finish();

                ServiceProxy.getInstance().closeWindow(currentView);

            }
            return true;
        } else if (currentView.isExcluded(command)) {
            if (!currentView.isDestroyed() && currentView.isAllowed(command)) {
                setResult(RESULT_CANCELED);

                toggleBackgroundColor();
                currentView.onTrigger();
                finish();

                ServiceProxy.getInstance().closeWindow(currentView);

            }
            return true;
        } else if (AppUtils.isPrintable(command)) {
            if (currentView.hasEditorItems()) {
                String[] items = {((ListItem2) currentView.getItems().get(0)).getTitle()};
                onItemsLoaded(items, command, currentView.getTypeId());
                return true;
            } else {
                // This is the only false result after the base class: a printable command on a
                // view without editor items.
                return false;
            }
        } else {
            // The command is sent to the service first, and then the screen closes with a
            // cancelled result.
            ServiceProxy.getInstance().sendCommand(command, opId);
            if (!currentView.isDestroyed() && currentView.isAllowed(command)) {
                setResult(RESULT_CANCELED);
                currentView.onTrigger();
                finish();

                ServiceProxy.getInstance().closeWindow(currentView);

            }
            return true;
        }
    }

    @Override
    protected boolean delegatePermissions(String[] textItems, int command, int opId) {
        super.delegatePermissions(textItems, command, opId);
        // A view that is not available yet (e.g. required fields empty) only refreshes tab
        // visibility; otherwise the screen finishes with list id 0. Always reports handled.
        if (!currentView.isAvailable(this)) {
            updateTabs(currentView.getDisplayItems(this));
        } else {
            // the picked row and its command, which the screen's listener reads when it closes
            if (currentView instanceof OrderRow && textItems != null && textItems.length > 0) {
                ((OrderRow) currentView).setSelection(textItems[0], command);
            }
            finishWithResult(textItems, command, opId, 0);
        }
        return true;
    }

    @Override
    public void onSelect(int adapterId) {
        ServiceProxy.getInstance().refreshList(adapterId);
    }

    private void setTabsVisible(boolean visible) {
        // Looks up the standard tab strip; a layout without one is left unchanged.
        View header = findViewById(android.R.id.tabs);
        if (header != null) {
            header.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Builds both tabs from the same header layout, then the menu grid, and then restores the last
     * tab.
     */
    private void initContent2() {
        AppLog.logDebug("ActivityCustomizing: initContent()");
        if (currentView != null) {
            setMainTitle(currentView.getText());
        }

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() is required before tabs are added to a TabHost found with findViewById.
        tabHost.setup();

        LayoutInflater inflater = getLayoutInflater();

        TabSpec allOrdersSpec = tabHost.newTabSpec("status");
        View header1 = inflater.inflate(R.layout.tab_header_item_v2, null);
        TextView txtLabel1 = (TextView) header1.findViewById(R.id.thi_text);
        ImageView img1      = (ImageView)header1.findViewById(R.id.img);

        int actId = R.drawable.tab_header_item__status_v2;
        img1.setImageResource(actId);
        txtLabel1.setText(getText(R.string.tab_name__status));
        allOrdersSpec.setIndicator(header1);
        // status shows tab1, the frame that receives the presenter fragment, and menu shows tab2.
        allOrdersSpec.setContent(R.id.tab1);

        tabHost.addTab(allOrdersSpec);

        TabSpec ordersCustomizingSpec = tabHost.newTabSpec("menu");
        View header2 = inflater.inflate(R.layout.tab_header_item_v2, null);
        TextView txtLabel2 = (TextView) header2.findViewById(R.id.thi_text);
        ImageView img2      = (ImageView)header2.findViewById(R.id.img);
        int actId2 = R.drawable.tab_header_item__menu_v2;
        img2.setImageResource(actId2);
        txtLabel2.setText(getText(R.string.tab_name__menu));
        ordersCustomizingSpec.setIndicator(header2);
        ordersCustomizingSpec.setContent(R.id.tab2);

        tabHost.addTab(ordersCustomizingSpec);

        // The listener is set before the saved tab is restored below, so restoring menu can fire
        // it.
        tabHost.setOnTabChangedListener(new CustomizingTabListener(this));

        menuController = new GridMenuController(this, (GridCellsView) findViewById(R.id.menu_items), R.layout.grid_item_for_command_v2,
                (LinearLayout) findViewById(R.id.menu_scroll_buttons), findViewById(R.id.menu_button_left), findViewById(R.id.menu_button_right), this,
                new DrawableResolver(this));

        // Example: an empty lastTabTag selects status, and a saved menu selects menu again.
        // Reading the tag back stores the tab that was actually selected.
        tabHost.setCurrentTabByTag(FormatUtils.isEmptyString(lastTabTag) ? "status" : lastTabTag);
        lastTabTag = tabHost.getCurrentTabTag();
    }

    /**
     * Does nothing once destroyed. For status it builds the presenter on the first call that has a
     * view and reuses it afterwards. For any other tag it refreshes the menu grid.
     */
    protected void showBlockingMessage(String tabName) {
        if (destroyed) {
            return;
        }
        lastTabTag = tabName;

        if ("status".equalsIgnoreCase(tabName)) {
            if (currentPresenter == null) {
                if (currentView != null) {
                    // the presenter is chosen by the view type
                    switch (currentView.getType()) {
                        // 1 list, 2 form, 4 route, 12 order pricing, 6 grid alert, 5 standard
                        // messages, 15 payment check. Each case casts the view, so a view whose
                        // class does not match its type throws ClassCastException.
                        case 1:
                            currentPresenter = createListPresenter((OrderRow) currentView);
                            break;
                        case 2:
                            currentPresenter = createFormPresenter((PromoRow) currentView);
                            break;
                        case 4:
                            currentPresenter = createRoutePresenter((FormRow) currentView);
                            break;
                        case 12:
                            currentPresenter = createOrderPresenter((PriceListView) currentView);
                            break;
                        case 6:
                            currentPresenter = createMenuPresenter((ButtonPairRow) currentView);
                            break;
                        case 5:
                            currentPresenter = createDialogPresenter((ExtendedOrderRow) currentView);
                            break;
                        case 15:
                            currentPresenter = createTaskPresenter((MessageView) currentView);
                            break;
                        // An unsupported type shows a message and returns with currentPresenter
                        // still null, so the next call tries again.
                        default:
                            onInfo2("Данный тип представления не поддерживается (AC): " + currentView.getClass().toString());
                            return;
                    }
                }

                if (currentPresenter != null) {
                    // replace puts the fragment into the tab1 frame, discarding any fragment
                    // already there.
                    getSupportFragmentManager().beginTransaction().replace(R.id.tab1, currentPresenter).commit();
                }
            }
        } else {
            menuController.refresh();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_customizing;
    }

    @Override
    protected String getMainTitleText() {
        Intent intent = getIntent();
        // A missing intent or extra gives -1, and a view unknown to the service gives an empty
        // title.
        long viewId = intent != null ? intent.getLongExtra("id_view", -1) : -1;
        ListItemBase choiceList = ServiceProxy.getInstance().getViewParams(viewId);
        return choiceList == null ? "" : choiceList.getText();
    }

    @Override
    protected String getCommonTitleText() {
        return null;
    }

    @Override
    public void onRefresh() {
        menuController.refresh();
    }

    /**
     * A table request of the screen is outstanding.
     */
    @Override
    public void onHide() {
        showWaitingLong();
    }

    /**
     * The screen has its data.
     */
    @Override
    public void onShow() {
        hideWaiting();
    }

    /**
     * Registers uiHandler with the service, and onCreate calls it first; the subclass registers in
     * its own way.
     */
    protected void dismissBlockingMessage() {
        ServiceProxy.getInstance().addListener(uiHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dismissBlockingMessage();

        // Each failed check leaves a message that onInfo2 shows; on success the method returns
        // early after initContent2.
        String errorMessage = null;
        Intent intent = getIntent();
        if (intent == null) {
            errorMessage = "Отсутствуют параметры запуска ActivityCustomizing";
        } else {
            viewId = intent.getLongExtra("id_view", -1);
            if (viewId == -1) {
                errorMessage = "Для ActivityCustomizing не задан AppView";
            } else {
                FrameLayout targetView = (FrameLayout) findViewById(R.id.tab1);

                if (targetView == null) {
                    errorMessage = "Отсутствует фрейм для показа содержимого ActivityCustomizing";
                } else {
                    currentView = (OptionsGroup) ServiceProxy.getInstance().getViewParams(viewId);

                    // A view unknown to the service cancels and finishes the screen, yet
                    // initContent2 still builds the tabs and skips the title.
                    if (currentView == null) {
                        setResult(RESULT_CANCELED);
                        finish();

                        ServiceProxy.getInstance().closeWindow(currentView);

                    }
                    initContent2();
                    return;
                }
            }
        }
        onInfo2(errorMessage);
    }

    @Override
    public void onDestroy() {
        AppLog.logDebug("ActivityCustomizing: onDestroy()");
        // Unregisters uiHandler on every destroy, including destroys not reached through a close
        // path.
        toggleBackgroundColor();
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        AppLog.logDebugIfEnabled("ActivityCustomizing: onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back is swallowed for views that are not dismissable, such as form views, and for
            // destroyed ones.
            if (keyCode == KeyEvent.KEYCODE_BACK && currentView != null && (!currentView.dismissable || currentView.isDestroyed())) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка события по кнопке: " + keyCode, e);
            return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        AppLog.logDebug("ActivityCustomizing: onSaveInstanceState");
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        AppLog.logDebug("ActivityCustomizing: onStart()");
        // Builds or refreshes the current tab's content before the base onStart; tabHost is null
        // if setup failed.
        if (tabHost != null) {
            showBlockingMessage(tabHost.getCurrentTabTag());
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        AppLog.logDebug("ActivityCustomizing: onStop()");
        super.onStop();
    }

    protected void toggleBackgroundColor() {
        // Passes false, where the subclass passes isFinishing() instead.
        ServiceProxy.getInstance().removeListener(uiHandler, false);
    }

    @Override
    protected void onStartHook() {
        // Both are null until setup and the first tab display, hence the checks.
        if (menuController != null) {
            menuController.reload();
        }

        if (currentPresenter != null) {
            currentPresenter.relayoutView();
        }
        super.onStartHook();
    }
}
