/*
 * Abstract fragment that shows up to four command buttons for an options group and runs the chosen
 * command, either directly or through a single-choice dialog. bindViews wires the buttons supplied
 * by subclasses, adds a default option and may start table requests through the dispatch listener;
 * while a request is outstanding the buttons stay hidden. Incoming messages carrying a Table or a
 * Row fill the options group and the items vector, and clear the matching markers in
 * pendingRequestId, secondaryPendingId, pendingIds and pendingCommandMap. Once all markers are
 * clear, the listener is notified and the buttons are rebuilt. Button clicks and dialog picks pass
 * through executeCommand and selectItem, which drop a quick repeat of the same command.
 */
package ru.calbeto.taxi.driver.commands;

import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Vector;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.event.Message2;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.app.AppUtils;
import ru.calbeto.taxi.driver.app.ItemCallback;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.taxi.driver.model.Row;
import ru.calbeto.taxi.driver.model.Table;
import ru.calbeto.taxi.driver.ui.DetailItem;
import ru.calbeto.taxi.driver.ui.DispatchListener;
import ru.calbeto.taxi.driver.ui.DrawableResolver;
import ru.calbeto.taxi.driver.ui.FlagItem;
import ru.calbeto.taxi.driver.ui.IndexResolver;
import ru.calbeto.taxi.driver.ui.IntPairItem;
import ru.calbeto.taxi.driver.ui.ListEntry;
import ru.calbeto.taxi.driver.ui.ListItem2;
import ru.calbeto.taxi.driver.ui.OptionsGroup;
import ru.calbeto.taxi.driver.ui.OrderRow;
import ru.calbeto.taxi.driver.ui.SessionCallback;
import ru.calbeto.taxi.driver.ui.adapter.TextListAdapter;
import ru.calbeto.taxi.driver.ui.controls.ImgButton;
import ru.calbeto.taxi.driver.util.AlertDialogs;
import ru.calbeto.taxi.driver.util.ByteUtils;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;

/**
 * Subclasses must supply the first two button lookups and may override the third and fourth
 * lookups, the container lookups and the empty hooks onCommandsChanged, onPendingChanged and
 * onCommandsLoaded.
 */
public abstract class CommandScreen extends BaseFragment implements MenuCallback, SessionCallback {

    /**
     * Receives onWarning2 calls that show an item's hint when the hint entry is chosen, from a
     * button or from the dialog.
     */
    LogListener callHandler; // Обработчик событий

    /**
     * handleMessage scans this for DetailItem and IntPairItem entries and iterates it without a
     * null check, so it must be set before any table or row message arrives.
     */
    protected Vector items; // Элементы списка
    /**
     * Only checked for null in updateButtons; when it is null, all four containers are hidden.
     */
    protected LinearLayout commandBar;
    /**
     * Supplies the commands, the table ids to request and the type id, and receives the loaded
     * options; set by initialize.
     */
    protected OptionsGroup dataSource;
    /**
     * Receives data requests and the show, hide and refresh notices.
     */
    protected DispatchListener listController;

    /**
     * Each button is paired with a container: the container is shown or hidden, while the button
     * gets the text and the click listener. bindViews fills both; the third and fourth stay null
     * unless a subclass overrides their finders.
     */
    protected View firstButton;
    protected View firstContainer;
    protected View secondButton;
    protected View secondContainer;
    protected View thirdButton;
    protected View thirdContainer;
    protected View fourthButton;
    protected View fourthContainer;

    IndexResolver menuBuilder;

    boolean active;

    /**
     * The last accepted command and its time in milliseconds; selectItem drops the same id again
     * within 5000 ms.
     */
    int lastCommandId;
    long lastCommandTime;

    // ID таблицы, по которой идёт запрос данных
    int pendingRequestId = 0;
    // Дополнительный ID запроса
    int secondaryPendingId = 0;
    /**
     * Commands of the open dialog; CommandSelectListener maps the clicked position back through
     * this vector, so replacing it while a dialog is open would shift the ids.
     */
    Vector menuItems = null;
    /**
     * Read again from the resources in bindViews and passed on when the buttons are bound.
     */
    protected int orientation = Configuration.ORIENTATION_PORTRAIT;

    // Таблицы, данные которых запрошены
    Vector pendingIds;
    /**
     * Maps a table id to a Vector of row id strings asked for through requestSession and not yet
     * received; an entry is removed once its vector empties, so an empty map means no row requests
     * are left.
     */
    android.support.v4.util.SparseArrayCompat pendingCommandMap;

    /**
     * The pending collections are created before initialize, so that requests and messages can use
     * them as soon as the screen exists.
     */
    public CommandScreen(
            OptionsGroup group,
            LogListener listener,
            ItemCallback callback,
            DispatchListener controller) {

        pendingIds = new Vector();
        pendingCommandMap = new android.support.v4.util.SparseArrayCompat();

        active = false;
        callHandler = listener;
        // initialize is public and can be called again later to rebind the data, the callback and
        // the controller.
        initialize(group, callback, controller);
    }

    /**
     * Заполняет текстовую кнопку на панели команд
     *
     * @param button Кнопка для команды
     * @param container Кнопка в контейнере. Её необходимо скрыть/показать
     * @param item Команда
     * @param orientation Ориентация
     */
    private void bindCommandButton(View button,
            View container,
            ListEntry item,
            int orientation) {
        // A null button means the subclass has no such slot, and nothing is changed; when the
        // button is not null, its container must not be null, since it is made visible without a
        // check.
        if (button != null) {
            container.setVisibility(View.VISIBLE);

            // TextView and ImgButton receive the command text; any other view type keeps its
            // content.
            if (button instanceof android.widget.TextView) {
                ((android.widget.TextView) button).setText(item.text);
            } else if (button instanceof ImgButton) {
                ((ImgButton) button).setText(item.text);
            }
            // The style is applied only when DriverSettings does not report a small screen.
            if (!DriverSettings.getInstance().isSmallScreen(getActivity())) {
                applyButtonStyle(button, item, orientation);
            }
        }

    }

    private void applyButtonStyle(View button, ListEntry item, int orientation) {
    }
    
    /**
     * Tells the controller to show; handleMessage calls this once no request of any kind remains.
     */
    private void refreshController() {
        listController.onShow();
    }
    
    /**
     * Tells the controller to hide; bindViews calls this instead of updateButtons when it has
     * started a table request.
     */
    private void startController() {
        listController.onHide();
    }

    /**
     * Accepts null, so that slots a subclass does not provide can be passed in unchecked.
     */
    private void hideView(final View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Список команд
     *
     * @return Вектор команд
     */
    @Override
    public Vector getItems() {
        // The commands come from the options group, in the same order the buttons and
        // executeCommand use.
        Vector menuItems = dataSource.getDisplayItems(getActivity());

        // When there are editor items and the first one has a non-empty hint, an entry with id 239
        // is put at position 0. It then takes the first button, and every other command moves one
        // slot to the right; executeCommand shows the hint for that id.
        if (dataSource.hasEditorItems()
                && dataSource.getItems() != null
                && dataSource.getItems().size() > 0
                && dataSource.getItems().elementAt(0) != null
                && !FormatUtils.isEmptyString(((ListItem2) dataSource.getItems().elementAt(0)).getHint())) {
            menuItems.insertElementAt(new ListEntry(
                    239,
                    0,
                    ResourceStore.getString(getActivity(), (short) 314), 0), 0);
        }

        return menuItems;
    }

    /**
     * Запросить данные (список значений для выбора)
     *
     * @param tableId ID таблицы, в который нужно получить данные
     * @param rowId ID строки таблицы, по которой нужно получить данные
     * @param setId ID набора
     */
    @Override
    public Row requestSession(int tableId, String rowId, int setId) {
        // A null result means the row is not at hand yet, so its id is queued under the table id
        // to be matched when a later message delivers it; the row or null is returned.
        Row result = listController.createPrompt((short) tableId, rowId, setId, true);
        if (result == null) {
            Vector rows = (Vector) pendingCommandMap.get(tableId, null);
            if (rows == null) {
                rows = new Vector();
                pendingCommandMap.put(tableId, rows);
            }
            // The indexOf check keeps repeated requests for the same row from being queued twice.
            if (rows.indexOf(rowId) == -1) {
                rows.add(rowId);
            }
        }

        return result;
    }

    public void onCommandsLoaded(Vector newItems) {
    }

    /**
     * Adds each row of a loaded table to the options group, parsing the row id as an int; a
     * non-numeric id throws NumberFormatException to the caller. A null or empty table adds
     * nothing.
     */
    void applyCommandUpdates(Table data, boolean showResults) {
        if (dataSource != null && data != null && data.rows != null && data.rows.size() > 0) {
            for (Object value : data.rows) {
                final Row row = (Row) value;
                dataSource.addOptionSimple(
                        showResults,
                        Integer.parseInt(row.rowId),
                        row.data,
                        row.tag1);
            }
        }
    }

    /**
     * Выбор команды
     *
     * @param command Команда
     */
    @Override
    public void selectItem(ListEntry command) {
        // A repeat is dropped when the same id comes again within 5000 ms, unless AppUtils reports
        // it as a control code. Example: taps at 1000 ms and 4000 ms differ by 3000, which is
        // below 5000, so the second tap is ignored. A time of 0 means nothing was selected yet.
        if (command.id == lastCommandId
                && lastCommandTime > 0
                && System.currentTimeMillis() - lastCommandTime < 5000
                && !AppUtils.isControlCode(command.id)) {
            return;
        }

        // Only accepted selections are recorded, so the window always runs from the last command
        // that actually ran.
        lastCommandId = command.id;
        lastCommandTime = System.currentTimeMillis();
        // A printable command on a group with editor items acts on those items: the checked names
        // when editors exist, otherwise the title of the first item. Any other command goes to
        // handleCommand with the group's type id.
        if (dataSource.hasEditorItems()
                && AppUtils.isPrintable(command.id)) {
            onItemsSelected(
                    dataSource.hasEditors() ? dataSource.getCheckedNames()
                    : new String[]{((ListItem2) dataSource.getItems().get(0)).getTitle()},
                    command.id,
                    dataSource.getTypeId());
        } else {
            handleCommand(command.id, dataSource.getTypeId());
        }
    }

    public void initialize(
            final OptionsGroup data,
            final ItemCallback listener,
            final DispatchListener controller) {
        // The callback field assigned here is inherited from the base fragment.
        dataSource = data;
        callback = listener;
        listController = controller;
    }

    /* Выбор элемента списка: показывает команды для него
     * @param item Элемент списка
     */
    protected void showCommandDialog(final ListItem2 item) {
        try {
            // A FlagItem only flips its checked flag and reports through onPendingChanged; no
            // dialog is shown.
            if (item instanceof FlagItem) {
                FlagItem checkItem = (FlagItem) item;
                checkItem.checked = !checkItem.checked;
                onPendingChanged();
                return;
            }

            // Stored in the field rather than a local, because CommandSelectListener reads it back
            // when an entry is clicked. A null or empty result shows nothing.
            menuItems = dataSource.filterItems(getActivity(), item);

            if (menuItems != null && menuItems.size() > 0) {

                boolean hasAllNull = false;

                // When the item has a hint, an entry with id 255 is put first;
                // CommandSelectListener shows the hint for that id.
                if (!FormatUtils.isEmptyString(item.getHint())) {
                    menuItems.insertElementAt(new ListEntry(
                            255,
                            0, ResourceStore.getString(getActivity(), (short) 314), 0), 0);
                    hasAllNull = true;
                }

                // A single command with no hint entry runs at once on the item's title. With a
                // hint, even one command gives a dialog of two entries.
                if (menuItems.size() == 1 && !hasAllNull) {
                    onItemsSelected(new String[]{item.getTitle()},
                            ((ListEntry) menuItems.elementAt(0)).id,
                            dataSource.getTypeId());
                } else {

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    String[] itemArray = new String[menuItems.size()];
                    List localMenuItems = new Vector();

                    for (int i = 0; i < menuItems.size(); i++) {
                        itemArray[i] = ((ListEntry) menuItems.elementAt(i)).text;
                        localMenuItems.add(itemArray[i]);
                    }

                    TextListAdapter list = new TextListAdapter(getActivity(), localMenuItems);

                    builder.setTitle(item.getText());
                    // -1 leaves no entry preselected; a pick goes to CommandSelectListener, which
                    // also dismisses the dialog.
                    builder.setSingleChoiceItems(list, -1, new CommandSelectListener(this, item));

                    builder.setCancelable(true);

                    builder.setNegativeButton(getString(R.string.command_cancel), new DialogCancelListener(this));

                    android.support.v7.app.AlertDialog dialog = builder.create();
                    dialog.show();
                    AlertDialogs.showAlertInternal(getActivity(), dialog, true, true);
                }
            }

        } catch (Exception e) {
            // Failures are reported instead of thrown, so a bad item cannot end the tap handler
            // with an exception.
            ErrorReporter.reportError("Ошибка при выборе элемента таблицы", e);
        }
    }


    @Override
    public boolean handleMessage(Message2 msg) {
        // A hidden or detached screen returns false and changes no state, so updates that arrive
        // at such a time are not applied.
        if (isHidden() || getActivity() == null) {
            return false;
        }
        // Command 20 carries a single Row and command 19 a whole Table; every other command goes
        // straight to the base class.
        switch (msg.command) {
            case 20: {
                Row updateRow = (Row) msg.payload;
                boolean refresh = false;
                // If this row id was queued, it is taken off the queue, and the first DetailItem
                // whose description matches it, ignoring case, is refilled with its cached view
                // cleared so that it is rebuilt.
                Vector panelRows = (Vector) pendingCommandMap.get(updateRow.id);
                if (panelRows != null && panelRows.size() > 0 && panelRows.contains(updateRow.rowId)) {
                    panelRows.remove(updateRow.rowId);
                    // The table entry is removed when its last row arrives.
                    if (panelRows == null || panelRows.size() == 0) {
                        pendingCommandMap.remove(updateRow.id);
                    }
                    for (Object itemObject : items) {
                        if (!(itemObject instanceof DetailItem)) {
                            continue;
                        }
                        DetailItem detail = (DetailItem) itemObject;
                        if (updateRow.rowId.equalsIgnoreCase(detail.getDescription())) {
                            detail.view = null;
                            detail.populateFrom(updateRow);
                            refresh = true;
                            break;
                        }
                    }
                    if (refresh) {
                        onCommandsChanged();
                    }
                }

                // While a table request is still outstanding, the base class handles the message
                // without the controller being notified.
                if (pendingRequestId != 0 || secondaryPendingId != 0) {
                    return super.handleMessage(msg);
                }

                if (pendingIds != null && pendingIds.size() != 0) {
                    return super.handleMessage(msg);
                }

                // The controller is told to show only when no row requests remain either.
                if (pendingCommandMap == null || pendingCommandMap.size() == 0) {
                    refreshController();
                }
                break;
            }
            case 19: {
                final Table data = (Table) msg.payload;
                // Taken before the markers are cleared, so it tells whether this message finishes
                // a primary or secondary table request.
                final boolean wasPending = pendingRequestId != 0 || secondaryPendingId != 0;
                boolean refresh = false;

                if (data != null) {
                    // A table matching a pending marker is consumed after the marker is reset to
                    // 0: the primary one with showResults true, the secondary one with false.
                    if (pendingRequestId != 0 && data.tableId == pendingRequestId) {
                        pendingRequestId = 0;
                        applyCommandUpdates(data, true);
                    }

                    if (secondaryPendingId != 0 && data.tableId == secondaryPendingId) {
                        secondaryPendingId = 0;
                        applyCommandUpdates(data, false);
                    }
                }

                // Buttons and layout are rebuilt only on the change from pending to done, not on
                // every table message.
                if (pendingRequestId == 0 && secondaryPendingId == 0) {
                    // Оба запроса таблиц только что завершились
                    if (wasPending) {
                        refreshCommands();
                        relayoutView();
                    }
                }

                // Tables asked for through setProgress: each IntPairItem whose first value is this
                // table id is removed, and one ListItem2 per row is appended at the end of items.
                if (data != null && pendingIds != null && pendingIds.contains(data.tableId)) {
                    // Integer.valueOf makes remove take out the element itself rather than the
                    // element at index tableId.
                    pendingIds.remove(Integer.valueOf(data.tableId));

                    for (int i = 0; i < items.size(); i++) {
                        if (items.elementAt(i) instanceof IntPairItem
                                && ((IntPairItem) items.elementAt(i)).getFirst() == data.tableId) {
                            items.remove(i);

                            for (Object updated : data.rows) {
                                ListItem2 option = new ListItem2(
                                        ((Row) updated).rowId,
                                        ((Row) updated).data);
                                items.add(option);
                            }
                            refresh = true;
                        }
                    }
                }

                // Row requests queued for this table: each DetailItem whose description is queued
                // and whose code equals the table id is taken off the queue and filled from the
                // row with the same id, ignoring case.
                final Vector jobs = data != null ? (Vector) pendingCommandMap.get(data.tableId) : null;
                if (jobs != null && jobs.size() > 0 && data.rows != null) {
                    for (Object itemObject : items) {
                        if (!(itemObject instanceof DetailItem)) {
                            continue;
                        }
                        DetailItem detail = (DetailItem) itemObject;
                        if (jobs.contains(detail.getDescription())
                                && detail.getCode() == data.tableId) {
                            jobs.remove(detail.getDescription());
                            // The table entry is removed once no rows are left queued for it.
                            if (jobs == null || jobs.size() == 0) {
                                pendingCommandMap.remove(data.tableId);
                            }
                            for (Object row : data.rows) {
                                if (((Row) row).rowId.equalsIgnoreCase(detail.getDescription())) {
                                    detail.view = null;
                                    detail.populateFrom((Row) row);
                                    refresh = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                // A single onCommandsChanged call covers all the changes this message made.
                if (refresh) {
                    onCommandsChanged();
                }

                // Все запросы данных завершены
                if (pendingRequestId == 0
                        && secondaryPendingId == 0
                        && ((pendingIds == null || pendingIds.size() == 0)
                        && (pendingCommandMap == null || pendingCommandMap.size() == 0))) {
                    refreshController();
                    if (wasPending) {
                        refreshCommands();
                    }
                }
            }
            break;
        }

        return super.handleMessage(msg);
    }

    /**
     * Запросить данные основной таблицы, если она задана
     *
     * @return true, если запрос отправлен, иначе status
     */
    protected boolean restorePendingCommand(boolean status) {
        // A nonzero width serves as the primary table id: it becomes pendingRequestId, the buttons
        // stay hidden until that table arrives in handleMessage, and the controller gets the
        // height and a flag for a nonzero height.
        if (dataSource.getWidth() != 0) {
            pendingRequestId = dataSource.getWidth();

            // Сейчас мы скрываем кнопки насильно
            hideButtons();

            listController.onOptionSelected(
                    dataSource.getWidth(),
                    dataSource.getHeight(),
                    dataSource.getHeight() != 0);
            status = true;
        }

        return status;
    }

    @Override
    public void relayoutView() {
        // Skipped until the prefs field of the base fragment is set.
        if (prefs == null) {
            return;
        }
        super.relayoutView();
    }

    /**
     * Инициализация кнопок команд в панели
     */
    public void updateButtons() {
        try {
            // A hidden or detached screen keeps its buttons as they are.
            if (isHidden()
                    || getActivity() == null) {
                return;
            }

            Vector menuItems = getItems();
            // With no commands or no command bar, all four containers are hidden.
            if (menuItems == null || menuItems.size() == 0 || commandBar == null) {
                hideButtons();
            } else {
                // Commands fill the slots in order, and slots past the command count are hidden.
                // Example: three commands fill the first three buttons and hide the fourth
                // container; a fifth command gets no button.
                bindCommandButton(
                        firstButton,
                        firstContainer,
                        (ListEntry) menuItems.elementAt(0),
                        orientation);
                // screens without command buttons (DriverInfoFragment) still have a command bar
                if (firstButton != null)
                    firstButton.setSelected(true);

                if (menuItems.size() == 1) {
                    hideView(secondContainer);
                    hideView(thirdContainer);
                    hideView(fourthContainer);
                } else {
                    bindCommandButton(secondButton, secondContainer, (ListEntry) menuItems.elementAt(1),
                            orientation);

                    if (menuItems.size() == 2) {
                        hideView(thirdContainer);
                        hideView(fourthContainer);
                    } else {
                        bindCommandButton(thirdButton, thirdContainer, (ListEntry) menuItems.elementAt(2),
                                orientation);

                        if (menuItems.size() == 3) {
                            hideView(fourthContainer);
                        } else {
                            bindCommandButton(fourthButton, fourthContainer, (ListEntry) menuItems.elementAt(3),
                                    orientation);
                        }

                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при инициализаци команд", e);
        }
    }

    /**
     * Hides the containers rather than the buttons, so the whole slot disappears.
     */
    protected void hideButtons() {
        hideView(firstContainer);
        hideView(secondContainer);
        hideView(thirdContainer);
        hideView(fourthContainer);
    }

    /**
     * Called after items were refilled from incoming data.
     */
    protected void onCommandsChanged() {
    }

    /**
     * Called after a FlagItem is toggled.
     */
    protected void onPendingChanged() {
    }

    /**
     * Rebuilds the buttons first, then asks the controller to refresh.
     */
    protected void refreshCommands() {
        updateButtons();
        listController.onRefresh();
    }

    /**
     * By default a slot's container is the button itself, so showing or hiding acts on the button;
     * a subclass can return a wrapping view instead.
     */
    protected View findFirstContainer(View frameLayout) {
        return findFirstButton(frameLayout);
    }

    protected View findSecondContainer(View frameLayout) {
        return findSecondButton(frameLayout);
    }

    protected View findThirdContainer(View frameLayout) {
        return findThirdButton(frameLayout);
    }

    protected View findFourthContainer(View frameLayout) {
        return findFourthButton(frameLayout);
    }

    /**
     * Must run after initialize and once the view exists, because it reads dataSource and
     * listController and calls getActivity.
     */
    protected void bindViews(View containerView) {
        firstContainer = findFirstContainer(containerView);
        secondContainer = findSecondContainer(containerView);
        thirdContainer = findThirdContainer(containerView);
        fourthContainer = findFourthContainer(containerView);

        firstButton = findFirstButton(containerView);
        if (firstButton != null) {
            firstButton.setOnClickListener(new FirstCommandClickListener(this));
        }

        secondButton = findSecondButton(containerView);
        if (secondButton != null) {
            secondButton.setOnClickListener(new SecondCommandClickListener(this));
        }

        thirdButton = findThirdButton(containerView);
        if (thirdButton != null) {
            thirdButton.setOnClickListener(new ThirdCommandClickListener(this));
        }

        fourthButton = findFourthButton(containerView);
        if (fourthButton != null) {
            fourthButton.setOnClickListener(new FourthCommandClickListener(this));
        }

        orientation = getResources().getConfiguration().orientation;
        menuBuilder = new DrawableResolver(getActivity());

        // Добавляем значение по умолчанию
        if (dataSource.getDefaultId() != 0) {
            String item;
            if (dataSource.getOverrides() != null
                    && dataSource.getOverrides().containsKey(ByteUtils.toUnsignedInt(dataSource.getDefaultId()))) {
                item = (String) dataSource.getOverrides().get(ByteUtils.toUnsignedInt(dataSource.getDefaultId()));
                // A blank override falls back to the i_am_here string only for type 14; for any
                // other type, the blank text is kept.
                if (FormatUtils.isEmptyString(item)
                        || FormatUtils.isEmptyString(item.trim())) {
                    if (dataSource.getTypeId() == 14) {
                        item = getString(R.string.i_am_here);
                    }
                }
            } else if (dataSource instanceof OrderRow
                    && !FormatUtils.isEmptyString(((OrderRow) dataSource).caption)) {
                item = ((OrderRow) dataSource).caption;
            } else {
                item = ResourceStore.getStringByIndex(getActivity(), ByteUtils.toUnsignedInt(dataSource.getDefaultId()));
            }

            dataSource.addOptionSimple(
                    false,
                    dataSource.getDefaultId(),
                    item, 0);
        }

        boolean pending = false;

        // The primary request goes out first, then the secondary one, which uses padding as the
        // table id and margin as the second argument; either one sets pending.
        pending = restorePendingCommand(pending);

        if (dataSource.getPadding() != 0) {
            secondaryPendingId = dataSource.getPadding();

            // Сейчас мы скрываем кнопки насильно
            hideButtons();
            listController.onOptionSelected(
                    dataSource.getPadding(),
                    dataSource.getMargin(),
                    dataSource.getMargin() != 0);
            pending = true;
        }

        // While a request is pending, the controller is hidden and the buttons wait for
        // handleMessage; otherwise the buttons are built now.
        if (pending)
        {
            startController();
        } else {
            updateButtons();
        }
    }


    /**
     * The third and fourth finders return null by default, which leaves those slots unused.
     */
    protected abstract View findFirstButton(View frameLayout);

    protected abstract View findSecondButton(View frameLayout);

    protected View findThirdButton(View frameLayout) {
        return null;
    }

    /**
     * getItems is recomputed here, so the position matches the order updateButtons used. Id 239 is
     * the hint entry that getItems puts first, and it shows the first item's hint as a warning. A
     * position past the end of the list throws and is reported.
     */
    protected void executeCommand(int position) {
        try {
            ListEntry menuItem = ((ListEntry) getItems().elementAt(position));
            if (menuItem.id == 239) {
                callHandler.onWarning2(((ListItem2) dataSource.getItems().get(0)).getHint());
            } else {
                selectItem(menuItem);
            }
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при выполнении команды", e);
        }
    }

    protected View findFourthButton(View frameLayout) {
        return null;
    }

    /**
     * The table id is recorded once in pendingIds, so handleMessage replaces the matching
     * IntPairItems when the table arrives; the controller is then asked for it at the given
     * position.
     */
    @Override
    public void setProgress(int tableId, int position) {
        if (!pendingIds.contains(tableId)) {
            pendingIds.add(tableId);
        }
        listController.onOptionSelected((short) tableId, position, true);
    }
}
