/*
 * Builds a command screen around an OrderRow. onCreateView merges the row's pending snapshot, then
 * binds either an ItemAdapter over the extras or a CommandListAdapter over the items, plus the
 * command buttons. startController swaps the list for a MapFragment; it runs from the map button,
 * from refreshController, or once from a nearby coordinate fix, and unregister swaps back.
 * handleMessage consumes bus commands 17, 30, 28, 69 and 70 when they match this row or its items.
 * Messages that are not consumed go to the live map fragment and then to the superclass.
 */
package ru.calbeto.taxi.driver.commands;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.event.ConfigMessage;
import ru.calbeto.event.TimedValue;
import ru.calbeto.location.CoordinateListener;
import ru.calbeto.location.GpsListener;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.app.ItemCallback;
import ru.calbeto.taxi.driver.messages.ActionMessage;
import ru.calbeto.taxi.driver.messages.DispatchMessage;
import ru.calbeto.taxi.driver.messages.TitledTextMessage;
import ru.calbeto.taxi.driver.messages.model.SelectionModel;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.OrderInfoItem;
import ru.calbeto.taxi.driver.ui.PacketReader;
import ru.calbeto.taxi.driver.ui.ListEntry;
import ru.calbeto.taxi.driver.ui.ListItem2;
import ru.calbeto.taxi.driver.ui.MessageUi;
import ru.calbeto.taxi.driver.ui.OrderRow;
import ru.calbeto.taxi.driver.ui.PromotableItem;
import ru.calbeto.taxi.driver.ui.DispatchListener;
import ru.calbeto.taxi.driver.ui.adapter.CustomizingListAdapter;
import ru.calbeto.taxi.driver.ui.adapter.ItemAdapter;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.CommandData;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.SettingsProvider;
import ru.calbeto.utils.net.api.AppContextHolder;
import ru.calbeto.utils.geo.LatLng;

/**
 * Command screen that lists items from an OrderRow and can swap the list for a map panel in
 * the same layout. It listens for coordinates so the map can open by itself near a point.
 */
public class CustomizingListFragment extends CommandScreen implements CoordinateListener, MapCallback {
    /**
     * Set only when the row is enabled in onCreateView; it stays null otherwise.
     */
    View mapButton;
    /**
     * Holds the map fragment. While it is null, startController does nothing, so the map can only
     * open for enabled rows.
     */
    View extraContent;
    /**
     * Weak reference, so this fragment does not keep the MapFragment alive. Callers check get()
     * before use.
     */
    WeakReference extraFragmentRef;
    /**
     * Latch so that coordinate updates open the map at most once per fragment instance.
     */
    boolean mapAutoShown = false;
    ListView contentList;
    /**
     * Set once the MapFragment is created and committed. unregister does not clear it, so later
     * startController calls reuse that fragment through extraFragmentRef.
     */
    private boolean extraShown;
    /**
     * onCreateView builds either this adapter or simpleAdapter. onDestroyView nulls it, which
     * makes the message handlers skip adapter work.
     */
    CustomizingListAdapter listAdapter;
    ItemAdapter simpleAdapter;
    SettingsProvider dataSource3;

    /**
     * The superclass receives the row, log listener and callbacks, then setDataSource calls
     * initialize again and also stores the settings source.
     */
    public CustomizingListFragment(OrderRow dataSource, LogListener client, SettingsProvider dataSource3,
                                   ItemCallback actionCallback, DispatchListener itemCallback) {
        super(dataSource, client, actionCallback, itemCallback);
        setDataSource(dataSource, dataSource3, actionCallback, itemCallback);
    }

    /**
     * Package entry point used by MapButtonListener to open or re-show the map.
     */
    final void refreshController() {
        startController();
    }

    /**
     * Rebinds the screen to another row and callbacks. The new settings source only reaches an
     * adapter built by a later onCreateView.
     */
    public void setDataSource(OrderRow dataSource, SettingsProvider dataSource3, ItemCallback actionCallback, DispatchListener itemCallback) {
        super.initialize(dataSource, actionCallback, itemCallback);
        this.dataSource3 = dataSource3;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.logDebug("FragmentCustomizingList: onCreateView()");
        // With no row, no view is created at all.
        if (dataSource == null) return null;
        View contentView = inflater.inflate(R.layout.customizing_list, null);
        {
            contentList = (ListView) contentView.findViewById(R.id.cl_lv_content);
            // The pending snapshot is merged and the item list reset before items is read below,
            // so the adapter is built from the row after the merge.
            Vector pendingItems = dataSource.getPendingSnapshot();
            if (pendingItems != null && pendingItems.size() > 0) {
                dataSource.updateContent(pendingItems, dataSource.getPendingItems());
                dataSource.setItems(null);
            }
            items = dataSource.getItems();
            // setup adapter
            if (dataSource.getExtras() != null && dataSource.getExtras().size() > 0) {
                simpleAdapter = new ItemAdapter(getActivity().getLayoutInflater(), dataSource.getExtras());
                contentList.setAdapter(simpleAdapter);
            } else {
                // Types 22, 23 and anything above 30000 use the v2 order row; type 34 uses the
                // news row with a web auxiliary row. Example: type 23 gives list_item_order_v2
                // with list_item_order; type 34 gives list_item_news_v2 with list_item_order_web;
                // type 5 gives list_item_order for both.
                boolean isList = dataSource.getTypeId() == 23 || dataSource.getTypeId() == 22 || dataSource.getTypeId() > 30000;
                int layoutMain = dataSource.getTypeId() == 34 ? R.layout.list_item_news_v2 : isList ? R.layout.list_item_order_v2 : R.layout.list_item_order;
                int layoutAux = dataSource.getTypeId() == 34 ? R.layout.list_item_order_web : R.layout.list_item_order;
                listAdapter = new CommandListAdapter(this, getActivity(), this, dataSource3, layoutMain, layoutAux,
                        R.id.text_img, R.id.text_field, R.id.text_tag, R.layout.list_item_check, R.id.lich_text_field, R.id.lich_check_field, items, dataSource.getCreationOrder(), dataSource.getKind());
                // Only types 22 and 23 get the distance view as page index.
                if (dataSource.getTypeId() == 22 || dataSource.getTypeId() == 23) {
                    listAdapter.setPageIndex(R.id.distance);
                }
                contentList.setAdapter(listAdapter);
                contentList.setOnItemClickListener(new ItemClickListener(this));
            }

            // Binds the command bar and buttons for both adapter kinds before the map controls are
            // looked at.
            bindViews(contentView);

            // Map controls are wired only for enabled rows; otherwise mapButton and extraContent
            // stay null.
            if (dataSource.isEnabled()) {
                contentView.findViewById(R.id.map).setVisibility(View.VISIBLE);
                mapButton = contentView.findViewById(R.id.map);
                mapButton.setVisibility(View.VISIBLE);
                mapButton.setOnClickListener(new MapButtonListener(this));
                extraContent = contentView.findViewById(R.id.cl_extra_content);
            }
        }
        return contentView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug("FragmentCustomizingList: onCreate()");
        super.onCreate(savedInstanceState);
    }

    /**
     * Called back by the MapFragment to close the map: it pauses the map and restores the list and
     * the map button. Any exception, such as from views that were never bound, is only logged.
     */
    @Override
    public void unregister(MapFragment mapFragment) {
        try {
            mapFragment.pause();
            extraContent.setVisibility(View.GONE);
            mapButton.setVisibility(View.VISIBLE);
            contentList.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }


    @Override
    protected void showCommandDialog(ListItem2 command) {
        ((OrderRow) dataSource).setFilter(command.getTitle());
        // Promoted actions are handled here and never reach the default dialog.
        if (command.getAction() != null && command.getAction() instanceof PromotableItem && ((PromotableItem) command.getAction()).isPromoted()) {
            if (command.getAction() instanceof OrderInfoItem) {
                OrderInfoItem action = (OrderInfoItem) command.getAction();
                // A boosted order either shows a notice that the driver is already in the auction
                // or dispatches the order's model. Both paths return before onItemsUpdated.
                if (action.isBoosted()) {
                    if (action.isInAuction()) {
                        MessageSender.send(new Message2(66, new TitledTextMessage("", getString(R.string.auction_driver_is_in_auction))));
                        return;
                    } else {
                        MessageSender.send(new Message2(66, new DispatchMessage(action.toModel())));
                        return;
                    }
                }
            }
            // Other promoted items report the title, the row type and the action's kind.
            onItemsUpdated(new String[]{command.getTitle()}, dataSource.getTypeId(), ((PromotableItem) command.getAction()).getKind());
            return;
        } else if (((OrderRow) dataSource).getTypeId() == 23 &&
                !FormatUtils.isBlankString(command.getTitle()) &&
                !command.getTitle().equalsIgnoreCase("0")) {
            // Type-23 rows with a non-blank title other than "0" get a selection dialog. The
            // current entry is put back at selectedIndex - 1: with index 3 and five entries it
            // goes to position 2. With index 3 and one entry, 1 >= 2 fails, so it is appended.
            // When size equals index - 1, insertElementAt also appends.
            Vector<ListEntry> visibleItems = dataSource.copyHiddenItems();
            ListEntry currentItem = dataSource.getSelectedItem();
            if (currentItem != null && dataSource.getSelectedIndex() > 0) {
                if (visibleItems.size() >= dataSource.getSelectedIndex() - 1) {
                    visibleItems.insertElementAt(currentItem, dataSource.getSelectedIndex() - 1);
                } else
                    visibleItems.add(currentItem);
            }
            // The list is trimmed before the selected id is chosen, so the current entry may be
            // gone.
            dataSource.trimItems(command, visibleItems);
            // Keeps the current entry selected if it survived trimming, otherwise the first entry.
            // An empty list here makes elementAt(0) throw.
            Integer selectedReplacement = (currentItem != null && visibleItems.contains(currentItem)) ? currentItem.id : ((ListEntry) visibleItems.elementAt(0)).id;
            String header = command.getHint();
            Vector<CommandData> data = new Vector<>();
            for (Object item : visibleItems) {
                data.add(new CommandData(((ListEntry) item).id, ((ListEntry) item).text));
            }
            // The dialog carries the title, the command's hint as header, the id/text pairs and
            // the selected id, tagged with type 23.
            SelectionModel selection = new SelectionModel(command.getTitle(), header, data, selectedReplacement, 23, 0);
            MessageSender.send(new Message2(66, new ActionMessage(selection)));
        } else {
            super.showCommandDialog(command);
        }
    }

    @Override
    public void onCoordinatesUpdated(boolean gps, double latitude, double longitude,
                                     double accuracy, long time, int blackness) {
        // Opens the map only for enabled rows, only once, and only while the preference (default
        // false) does not disable it.
        if (dataSource.isEnabled() && !mapAutoShown && !prefs.getBoolean("disable_auto_show_map_for_addr_to", false)) {
            // bonusLimit is the distance passed to isNearPoint. Updates only arrive while onResume() has
            // registered this listener.
            if (dataSource.isNearPoint(latitude, longitude, DriverSettings.getInstance().bonusLimit)) {
                // The latch is set before startController, so a permission request that returns
                // early still stops later fixes from retrying.
                mapAutoShown = true;
                startController();
            }
        }
    }

    @Override
    public boolean handleMessage(Message2 msg) {
        switch (msg.command) {
            // Payload is the row's creation order as a Long. The adapter's items are replaced only
            // when the counts differ; the adapter then takes the pending snapshot before the row
            // merges it.
            case 17:
                if (dataSource != null && dataSource.getCreationOrder() == (long) msg.payload) {
                    if (listAdapter != null) {
                        if (dataSource.getItems() != null && listAdapter.getCount() != dataSource.getItems().size())
                            listAdapter.setItems(dataSource.getItems());
                        listAdapter.updateContent(dataSource.getPendingSnapshot());
                        dataSource.updateContent(dataSource.getPendingSnapshot(), dataSource.getPendingItems());
                    } else if (simpleAdapter != null) {
                        if (dataSource.getExtras() != null && simpleAdapter.getCount() != dataSource.getExtras().size())
                            simpleAdapter.setItems(dataSource.getExtras());
                        dataSource.updateContent(dataSource.getPendingSnapshot(), dataSource.getPendingItems());
                        simpleAdapter.setItems(dataSource.getExtras());
                    }
                    // Both adapter branches end by resetting the row and refreshing the buttons,
                    // then consuming the message.
                    dataSource.reset();
                    refreshCommands();
                    return true;
                }
                break;
            case 30:
                // Appends a row titled with the next ordinal, computed as an int before the string
                // join: with 4 items, 4 + 1 + "" gives "5".
                TimedValue data = (TimedValue) msg.payload;
                if (dataSource != null && dataSource.getCreationOrder() == data.timestamp) {
                    if (listAdapter != null)
                        listAdapter.add(new ListItem2(dataSource.getItems().size() + 1 + "", data.text));
                    dataSource.reset();
                    if (listAdapter != null) listAdapter.notifyDataSetChanged();
                    refreshCommands();
                    return true;
                }
                break;
            case 28:
                // Only redraws rows and buttons for the matching row.
                if (dataSource != null && dataSource.getCreationOrder() == (long) msg.payload) {
                    if (listAdapter != null) listAdapter.notifyDataSetChanged();
                    refreshCommands();
                    return true;
                }
                break;
            case 69:
                @SuppressWarnings("unchecked")
                Vector<PacketReader> filterItems = (Vector<PacketReader>) msg.payload;
                if (filterItems != null && filterItems.size() > 0 && listAdapter != null) {
                    boolean needUpdate = false;
                    List openedItems = listAdapter.getItems();
                    if (openedItems != null && openedItems.size() > 0) {
                        for (Object listed : openedItems) {
                            if (((ListItem2) listed).getAction() != null) {
                                for (Object alt : filterItems) {

                                    if (((ListItem2) listed).getAction().getName2().equalsIgnoreCase(((PacketReader) alt).getName()) &&
                                            ((ListItem2) listed).getAction().getViewType() == ((PacketReader) alt).getPriority()) {
                                        ((ListItem2) listed).getAction().setJson(((PacketReader) alt).getDescription());
                                        needUpdate = true;
                                    }
                                }
                            }
                        }
                    }
                    if (needUpdate) {
                        listAdapter.clearCache();
                        return true;
                    }
                }
                break;
            case 70:
                // Marks the first item whose action name matches the auction id (ignoring case) as
                // in auction. That action is cast to OrderInfoItem, and the loop stops after the
                // first match.
                String auctionId = (String) msg.payload;
                List openedItems = listAdapter != null ? listAdapter.getItems() : null;
                if (openedItems != null && openedItems.size() > 0) {
                    for (Object listed : openedItems) {
                        if (((ListItem2) listed).getAction() != null &&
                                ((ListItem2) listed).getAction().getName2().equalsIgnoreCase(auctionId)
                                ) {
                            ((OrderInfoItem) ((ListItem2) listed).getAction()).setInAuction(true);
                            listAdapter.clearCache();
                            return true;
                        }
                    }
                }
                break;
        }
        // Reached only by messages not consumed above. They go to the map fragment if it is still
        // alive, and the superclass's result is returned.
        if (extraFragmentRef != null && extraFragmentRef.get() != null) ((MapFragment) extraFragmentRef.get()).handleMessage(msg);
        return super.handleMessage(msg);
    }

    /**
     * Storage permission is checked first, then both location permissions. Each one that is
     * missing sends a request and returns, so the map opens only on a later call once permissions
     * are granted.
     */
    void startController() {
        try {
            if (extraContent != null) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    MessageSender.send(new ConfigMessage(AppContextHolder.getContext(), new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, getString(R.string.request_permission_for__storage), new String[0]));
                    return;
                }

                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {
                    MessageSender.send(new ConfigMessage(AppContextHolder.getContext(), new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                    }, getString(R.string.request_permission_for__location), new String[0]));
                    return;
                }

                // The MapFragment is created and committed only once; later calls fall through to
                // restarting tracking.
                if (!extraShown) {
                    extraShown = true;

                    MapFragment mapFragment = new MapFragment();
                    mapFragment.setListener(this);
                    CharSequence title = listAdapter.getCounterText();
                    // Uses the first line of the counter text as the title. For example, "Order
                    // 12\nMain st" gives "Order 12"; an empty title is passed as is.
                    mapFragment.setTitle(!FormatUtils.isEmpty(title) ? title.toString().split("\n")[0] : title);

                    // The first map point, if any, becomes the map's default location.
                    LatLng[] points = dataSource.getMapPoints();
                    if (points != null && points.length > 0)
                        mapFragment.setDefaultLocation(points[0].getLatitude(), points[0].getLongitude());
                    mapFragment.setMapMode(dataSource.position);
                    extraFragmentRef = new WeakReference(mapFragment);
                    // Added to the back stack, so the transaction can be popped from the child
                    // fragment manager.
                    getChildFragmentManager().beginTransaction().
                            replace(R.id.cl_extra_content, mapFragment, null).
                            addToBackStack((String) null).commit();
                }

                // Tracking restarts on every call, including reopening after unregister. The list
                // and button are then hidden and the map container shown.
                if (extraFragmentRef != null) ((MapFragment) extraFragmentRef.get()).startTracking();
                contentList.setVisibility(View.GONE);
                mapButton.setVisibility(View.GONE);
                extraContent.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure while opening the map is reported rather than thrown.
            ErrorReporter.reportError("Ошибка при отображении карты", e);
        }
    }

    @Override
    protected void bindViews(View contentView) {
        // commandBar is assigned before super.bindViews runs, so the superclass works with this
        // layout's button bar.
        commandBar = (LinearLayout) contentView.findViewById(R.id.ll_buttons);
        super.bindViews(contentView);
    }

    @Override
    protected View findFirstButton(View contentView) {
        return contentView.findViewById(R.id.b_first_command);
    }

    @Override
    public void onDestroyView() {
        if (listAdapter != null) {
            // The adapter is triggered and then dropped, so later messages see null and leave it
            // alone.
            listAdapter.onTrigger();
            listAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    protected View findSecondButton(View contentView) {
        return contentView.findViewById(R.id.b_second_command);
    }

    @Override
    public void onResume() {
        // Registers for coordinates only when bonusLimit is positive. onPause() removes the listener
        // under the same test.
        if (DriverSettings.getInstance().bonusLimit > 0)
            GpsListener.addListener(this);
        super.onResume();
    }

    @Override
    protected View findThirdButton(View contentView) {
        // The extra buttons, like their containers below, exist only once the row is loaded;
        // before that, null is returned.
        if (!dataSource.isLoaded()) return null;
        return contentView.findViewById(R.id.b_first_command_extra);
    }

    @Override
    public void onPause() {
        // Removes the listener under the same bonusLimit test that onResume used to add it.
        if (DriverSettings.getInstance().bonusLimit > 0)
            GpsListener.removeListener(this);
        super.onPause();
    }

    @Override
    protected View findFourthButton(View contentView) {
        if (!dataSource.isLoaded()) return null;
        return contentView.findViewById(R.id.b_second_command_extra);
    }

    @Override
    protected View findFirstContainer(View contentView) {
        return contentView.findViewById(R.id.btnFirstContainer);
    }

    @Override
    protected View findSecondContainer(View contentView) {
        return contentView.findViewById(R.id.btnSecondContainer);
    }

    @Override
    protected View findThirdContainer(View contentView) {
        if (!dataSource.isLoaded()) return null;
        return contentView.findViewById(R.id.first_command_extra_container);
    }

    @Override
    protected View findFourthContainer(View contentView) {
        if (!dataSource.isLoaded()) return null;
        return contentView.findViewById(R.id.b_second_command_extra_container);
    }

    @Override
    public void onDestroy() {
        AppLog.logDebug("FragmentCustomizingList: onDestroy()");
        super.onDestroy();
    }

    /**
     * A local note's button runs the note's own action (the update's cancel), as GridAlertFragment
     * runs the offer's.
     */
    @Override
    protected void executeCommand(int position) {
        // A row with an OK action runs it with a null view and ignores the position.
        if (dataSource instanceof MessageUi && ((MessageUi) dataSource).okAction != null) {
            ((MessageUi) dataSource).okAction.onClick(null);
        } else {
            super.executeCommand(position);
        }
    }

    @Override
    protected void onCommandsChanged() {
        // The row cache is cleared before the superclass reacts, so rows are rebuilt with the new
        // commands.
        if (listAdapter != null) listAdapter.clearCache();
        super.onCommandsChanged();
    }

    @Override
    protected void onPendingChanged() {
        // Only redraws the rows; the superclass is not called here.
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
    }
}
