/*
 * Turns a list of ListItem2 rows into Android views for a list, choosing for each row a progress
 * placeholder, a counter display, an action layout, a check-box row or a text row with optional
 * distance, icon and subtitle. Row holders are cached by position in viewCache and reused until
 * updateContent or clearCache empties that cache. Batches of OrderInfo add, remove or update rows
 * matched by case-insensitive title, placing them by their order value. When counters are present
 * or tag mode 1 is set, the adapter schedules itself with TaskScheduler; each execute ticks
 * counters or resets tags, and any change posts Message2 with code 28 and ownerId. onTrigger or a
 * destroyed page source makes isCancelled true, and the tick, click and view methods walk items
 * while holding lock.
 */
package ru.calbeto.taxi.driver.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.location.GpsListener;
import ru.calbeto.messaging.PeriodicTask;
import ru.calbeto.messaging.TaskScheduler;
import ru.calbeto.messaging.TriggerListener;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.model.ErrorListener;
import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.taxi.driver.model.Row;
import ru.calbeto.taxi.driver.app.ItemCallback;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.ui.ItemClickListener;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.ListItem2;
import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.ui.FlagItem;
import ru.calbeto.taxi.driver.ui.DetailItem;
import ru.calbeto.taxi.driver.ui.IndicatorRow;
import ru.calbeto.taxi.driver.ui.IntPairItem;
import ru.calbeto.taxi.driver.ui.OrderInfo;
import ru.calbeto.taxi.driver.ui.OrderRow;
import ru.calbeto.taxi.driver.ui.SessionCallback;
import ru.calbeto.taxi.driver.ui.TimedIndicator;
import ru.calbeto.taxi.driver.ui.controls.DigitsViewNew;
import ru.calbeto.taxi.driver.ui.controls.TaxometerCallbacks;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ByteUtils;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.HtmlParser;
import ru.calbeto.taxi.driver.util.SettingsProvider;
import ru.calbeto.taxi.driver.util.StyledText;
import ru.calbeto.utils.geo.GeoUtils;
import ru.calbeto.utils.geo.LatLng;

/**
 * Every element of items is cast to ListItem2 by the loops and getView, so the list must hold only
 * ListItem2 instances.
 */
public class CustomizingListAdapter extends ArrayAdapter implements TriggerListener, PeriodicTask, ItemClickListener, TaxometerCallbacks {
    /**
     * Backing rows read by getCount and getView; setItems can swap this reference after
     * construction.
     */
    List items;
    Activity activity;
    /**
     * Page index passed in at construction; it goes into every Message2 with code 28 and is used
     * to look up pageSource.
     */
    long ownerId;
    /**
     * Maps an Integer position to the RowHolder built for it, so a row's views are created once
     * per position until the cache is cleared.
     */
    Hashtable viewCache = new Hashtable();
    SessionCallback listener;
    SettingsProvider controller;
    ItemCallback appState;
    /**
     * Parsed StyledText keyed by the item object itself, filled by bindTitle; clearCache and
     * updateContent leave it untouched.
     */
    HashMap textCache = new HashMap();
    /**
     * Value 1 turns on tag updates in the periodic task and makes bindSubtitle show a duration.
     */
    int tagMode;
    /**
     * Corrected time of the last tag reset; updateTags compares it against the current corrected
     * time.
     */
    long tagTime = 0;
    /**
     * Monitor held while items is walked by the tick, click, counter-text and view methods.
     */
    Object lock = new Object();
    boolean tagsEnabled = false;
    boolean countersEnabled = false;
    /**
     * Set only by onTrigger; once true, isDataReady and therefore isCancelled return true.
     */
    boolean destroyed = false;
    LayoutInflater inflater;
    View progressView;
    int itemLayoutRes;
    int emptyItemLayoutRes;
    int iconViewId;
    int textViewId;
    int counterViewId;
    int subtitleViewId;
    int checkItemLayoutRes;
    int checkTextViewId;
    int checkBoxId;
    /**
     * View parameters fetched for ownerId; isDataReady also treats the adapter as finished when
     * this object reports itself destroyed.
     */
    ListItemBase pageSource;

    /**
     * Passes 0 as emptyItemLayoutRes, so getView inflates itemLayoutRes for rows with blank titles
     * as well.
     */
    public CustomizingListAdapter(Activity activity, SessionCallback listener, SettingsProvider controller, ItemCallback appState, int layout, int iconId, int textId, int counterId,
                                  int checkLayout, int checkTextId, int checkBoxId, List items, long pageIndex, int indState) {
        this(activity, listener, controller, appState, layout, 0, iconId, textId, counterId, checkLayout, checkTextId, checkBoxId, items, pageIndex, indState);
    }


    /**
     * Основной конструктор
     *
     * @param activity                       к которой привязан список
     * @param controller                     получить конфигурационные параметры
     * @param appState                       callback объект
     * @param itemLayoutRes                  ресурс разметки ListView отдельного пункта
     * @param emptyItemLayoutRes             ресурс разметки отдельного пункта для вставки пустых строк
     * @param iconViewId                     id view иконки
     */
    public CustomizingListAdapter(Activity activity, SessionCallback listener, SettingsProvider controller, ItemCallback appState, int itemLayoutRes, int emptyItemLayoutRes, int iconViewId, int textViewId, int counterViewId,
                                  int checkItemLayoutRes, int checkTextViewId, int checkBoxId, List items, long pageIndex, int indState) {
        super(activity, itemLayoutRes, items);
        this.tagMode = indState;
        this.items = items;
        this.ownerId = pageIndex;
        // Can be null, in which case isDataReady depends on the destroyed flag alone.
        this.pageSource = ServiceProxy.getInstance().getViewParams(pageIndex);
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.controller = controller;
        this.appState = appState;
        this.listener = listener;
        // Detached view inflated with no parent; getView inflates its own progress views instead
        // of returning this one.
        progressView = inflater.inflate(R.layout.indeterminated_progress_item, null);
        this.itemLayoutRes = itemLayoutRes;
        this.emptyItemLayoutRes = emptyItemLayoutRes;
        this.iconViewId = iconViewId;
        this.textViewId = textViewId;
        this.counterViewId = counterViewId;
        this.checkItemLayoutRes = checkItemLayoutRes;
        this.checkTextViewId = checkTextViewId;
        this.checkBoxId = checkBoxId;
        // Only tag mode 1 seeds tagTime, so the first reset happens once the corrected time has
        // moved over 60000 away from construction time.
        if (this.tagMode == 1) {
            this.tagTime = DriverSettings.getInstance().getCorrectedTime();
            tagsEnabled = true;
        }
        if (this.items != null) {
            //подтверждение, что в списке встречаются счётчики
            for (ListItem2 f : (List<ListItem2>) this.items) {
                // Counters are enabled only if some IndicatorRow has an indicator of kind 1, but
                // updateCounters later ticks every IndicatorRow once enabled.
                if ((f instanceof IndicatorRow) && (((IndicatorRow) f).getIndicator().getKind() == 1)) {
                    this.countersEnabled = true;
                    break;
                }
            }
        }
        // The adapter registers with the scheduler only when at least one periodic job exists;
        // otherwise execute is never driven by it.
        if (tagsEnabled || countersEnabled)
            TaskScheduler.getInstance().schedule(this);
    }

    /**
     * Shows the distance from the last GPS fix to the item's LatLng in priceView, or hides
     * priceView when either point is null or zero.
     */
    private void bindDistance(RowHolder holder, ListItem2 item) {
        if (holder.priceView != null) {
            if (!LatLng.isNullOrZero(item.getStyle())) {
                LatLng latLng = GpsListener.getLastPosition();
                if (!LatLng.isNullOrZero(latLng)) {
                    String distance;
                    // Kilometres between the two points, trimmed to 2 fraction digits; for example
                    // 3.456 becomes roughly "3.46", followed by the short km label.
                    double headStrecht = GeoUtils.distanceKm(item.getStyle().latitude, item.getStyle().longitude, latLng.latitude, latLng.longitude);
                    distance = FormatUtils.formatTrimmed(headStrecht, 2);
                    holder.priceView.setVisibility(View.VISIBLE);
                    holder.priceView.setText(distance + " " + activity.getString(R.string.km_short));
                    return;
                }
            }
            // Reached when the item has no usable position or there is no GPS fix yet.
            holder.priceView.setVisibility(View.GONE);
        }
    }

    /**
     * Inserts order.toOrder() after removing any row with the same title, ignoring case, and
     * always returns true.
     */
    private boolean addItem(OrderInfo order) {
        if (DefaultValues.isDisabled())
            AppLog.logDebug("AppViewCustomizing_List.UpdateItems.UpdateType_Add: " + order.title);
        Boolean changed = false;
        int i = 0;
        // Only the first row with a matching title is removed; when a later duplicate exists it
        // stays in the list.
        for (i = 0; i < items.size(); i++) {
            if (!order.title.equalsIgnoreCase(((ListItem2) items.get(i)).getTitle()))
                continue;
            changed = true;
            // A score of -1 means no position was given, so the replaced row's order value is
            // inherited; a new title keeps -1.
            if (order.score == -1) {
                order.setScore(((ListItem2) items.get(i)).getOrder());
            }
            items.remove(i);
            break;
        }
        // Finds the first row whose order is at least the score; with orders [1,3,5] and score 4
        // the loop stops at index 2, giving [1,3,4,5].
        if (order.score >= 0) {
            for (i = 0; i < items.size(); i++) {
                if (((ListItem2) items.get(i)).getOrder() >= order.score) {
                    break;
                }
            }
        }
        // If the score is still -1 or no row has a larger order, the new row goes to the end.
        if (i < items.size() && order.score != -1) {
            items.add(i, order.toOrder());
        } else {
            items.add(order.toOrder());
        }
        return true;
    }

    /**
     * Marks the adapter destroyed so the periodic task reports itself cancelled on its next check.
     */
    @Override
    public void onTrigger() {
        try {
            destroyed = true;
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при уничтожении адаптера списка", e);
        }
    }

    /**
     * Forwards the byte as an unsigned value 0 to 255, so a byte of -1 reaches appState as 255.
     */
    @Override
    public void onStateChanged(byte value1, int value2) {
        this.appState.onPositionChanged(ByteUtils.toUnsignedByte(value1), value2);
    }

    /**
     * Position counts every entry in the list, not only indicator rows, because i advances for
     * each item. State 3 hides the counter, and getView then returns an empty stub for it. The
     * row view is cleared so it is rebuilt when shown again.
     */
    @Override
    public void onPositionChanged(int position) {
        try {
            synchronized (lock) {
                int i = 0;
                for (ListItem2 item : (List<ListItem2>) items) {
                    if (item instanceof IndicatorRow) {
                        if (i == position) {
                            ((IndicatorRow) item).getIndicator().setState((byte) 3);
                            ((IndicatorRow) item).setRowView(null);
                            // The refresh message is sent while lock is still held; a position
                            // that falls on a non-indicator row changes nothing and sends nothing.
                            MessageSender.send(new Message2(28, Long.valueOf(ownerId)));
                            break;
                        }
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при скрытии счётчика (2)", e);
        }
    }

    /**
     * The subtitle is set on every call, so a reused row is blanked when indState is not 1.
     */
    protected void bindSubtitle(int indState, RowHolder holder, ListItem2 item) {
        String subtitle = "";
        if (holder.subtitleView != null) {
            // pickValue(0) is taken as minutes and turned into milliseconds; 5 becomes 300000
            // before formatting.
            if (indState == 1) {
                subtitle = FormatUtils.formatDuration(activity, item.pickValue(0) * 60 *
                        1000, true);
            }
            holder.subtitleView.setText(subtitle);
        }
    }

    /**
     * Replaces the list reference and redraws, but viewCache keeps holders built for the old rows
     * at the same positions.
     */
    public void setItems(Vector newViews) {
        this.items = newViews;
        this.notifyDataSetChanged();
    }

    /**
     * Hides the counter whose indicator is the same object as ind, compared by identity, then
     * clears its row view and asks for a refresh.
     */
    @Override
    public void onItemClick(TimedIndicator ind) {
        try {
            synchronized (lock) {
                for (ListItem2 item : (List<ListItem2>) items) {
                    if (item instanceof IndicatorRow) {
                        if (((IndicatorRow) item).getIndicator() == ind) {
                            ((IndicatorRow) item).getIndicator().setState((byte) 3);
                            ((IndicatorRow) item).setRowView(null);
                            MessageSender.send(new Message2(28, Long.valueOf(ownerId)));
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при скрытии счётчика (1)", e);
        }
    }

    /**
     * Shows again the indicator row at position, counted across all items as in onPositionChanged,
     * by setting state 0.
     */
    @Override
    public void onItemClickAt(TimedIndicator ind, int position) {
        try {
            synchronized (lock) {
                int i = 0;
                for (ListItem2 item : (List<ListItem2>) items) {
                    if (item instanceof IndicatorRow) {
                        if (i == position) {
                            TimedIndicator indicator = ((IndicatorRow) item).getIndicator();
                            indicator.setState((byte) 0);
                            // A sound with id 4 plays only when the stored indicator and the
                            // clicked one differ in their inverted flag.
                            if (indicator.getInverted() != ind.getInverted()) {
                                controller.getSettings().playById(4);
                            }
                            MessageSender.send(new Message2(28, Long.valueOf(ownerId)));
                            break;
                        }
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при отображении счётчика", e);
        }
    }

    /**
     * Stores value as subtitleViewId, which getView uses to find priceView in rows inflated later;
     * holders already cached keep their earlier lookup.
     */
    public void setPageIndex(int value) {
        subtitleViewId = value;
    }

    /**
     * Maps item counts 1, 2 and 3 to the resource keys given below; any other value yields 0.
     */
    short iconForType(int val) {
        if (val == 1) {
            return (short) 21004;
        }
        if (val == 2) {
            return (short) 21005;
        }

        if (val == 3) {
            return (short) 21006;
        }

        return 0;
    }

    /**
     * The scheduler sees the task as cancelled once the adapter or its page source is destroyed.
     */
    @Override
    public boolean isCancelled() {
        return isDataReady();
    }

    /**
     * Always the opposite of isCancelled, so the task is due on every check until destruction.
     */
    @Override
    public boolean isDue() {
        return !isCancelled();
    }

    /**
     * Fixed period handed to TaskScheduler; updateTags's 60000 threshold is compared against
     * corrected time, not against this interval.
     */
    @Override
    public int getInterval() {
        return 5000;
    }

    /**
     * Counters are ticked before tags; each step checks its own flag again before doing work.
     */
    @Override
    public void execute() {
        if (countersEnabled)
            updateCounters();
        if (tagsEnabled)
            updateTags();
    }

    public List getItems() {
        return items;
    }

    /**
     * Plays the sound whose id equals count.
     */
    @Override
    public void onFlag(int count) {
        controller.getSettings().playById(count);
    }

    /**
     * Applies a batch of changes in order: removal of blank-titled rows, then each OrderInfo by
     * its priority, then one redraw if anything changed.
     */
    public void updateContent(Vector orders) {
        if (DefaultValues.isDisabled())
            AppLog.logDebug("Adapter_CustomizingList.updateContent");
        // A null or empty batch returns before the blank-row cleanup, so that cleanup runs only
        // alongside real changes.
        if (orders == null || orders.size() == 0) {
            return;
        }
        Boolean changed = false;
        // Walks backwards so removing an entry does not shift the indexes still to be visited;
        // IndicatorRow entries survive even with empty titles.
        if (items.size() > 0) {
            //удаляем только элементы с пустым заголовком, кроме строк со счётчиками
            for (int i = items.size() - 1; i >= 0; i--) {
                if (FormatUtils.isEmptyString(((ListItem2) items.get(i)).getTitle()) && !(items.get(i) instanceof IndicatorRow)) {
                    items.remove(i);
                    changed = true;
                }
            }
        }
        // Priority 0 adds or replaces, 1 removes, 2 updates, and any other value is only logged.
        Enumeration orderEnum = orders.elements();
        while (orderEnum.hasMoreElements()) {
            OrderInfo order = (OrderInfo) orderEnum.nextElement();
            switch (order.priority) {
                case 0:
                    changed = addItem(order);
                    break;
                // Removes only the first row whose title matches ignoring case; no match leaves
                // changed as it was.
                case 1:
                    if (DefaultValues.isDisabled())
                        AppLog.logDebug("AppViewCustomizing_List.UpdateItems.UpdateType_Remove: " + order.title);
                    for (int i = 0; i < items.size(); i++) {
                        if (order.title.equalsIgnoreCase(((ListItem2) items.get(i)).getTitle())) {
                            items.remove(i);
                            changed = true;
                            break;
                        }
                    }
                    break;
                // Updates the text of the matching row to the order's address and may move that
                // row.
                case 2:
                    if (DefaultValues.isDisabled())
                        AppLog.logDebug("AppViewCustomizing_List.UpdateItems.UpdateType_Update: " + order.title);
                    boolean updated = false;
                    for (int i = 0; i < items.size(); i++) {
                        if (order.title.equalsIgnoreCase(((ListItem2) items.get(i)).getTitle())) {
                            updated = true;
                            changed = true;
                            ListItem2 listItem = (ListItem2) items.get(i);
                            ((ListItem2) listItem).text = order.address;
                            // The row moves only when a score is given and differs from the row's
                            // current order; its own order value is not rewritten here.
                            if (order.score != -1 && ((ListItem2) listItem).getOrder() != order.score) {
                                items.remove(i);
                                boolean inserted = false;
                                // Reinserts before the first remaining row whose order is at least
                                // the score, or at the end when none qualifies.
                                for (int j = 0; j < items.size(); j++) {
                                    if (((ListItem2) items.get(j)).getOrder() >= order.score) {
                                        items.add(j, listItem);
                                        inserted = true;
                                        break;
                                    }
                                }
                                if (!inserted)
                                    items.add(listItem);
                            }
                            break;
                        }
                    }
                    // An update for a title not in the list falls back to addItem, which always
                    // reports a change.
                    if (!updated)
                        changed = addItem(order);
                    break;
                default:
                    if (DefaultValues.isDisabled())
                        AppLog.logDebug("Adapter_CustomizingList.updateContent Получен неподдерживаемый тип обновления настраиваемого списка: " + (int) order.priority);
                    break;
            }
        }
        // Positions may now point at different items, so all cached holders are dropped before the
        // list redraws.
        if (changed) {
            viewCache.clear();
            this.notifyDataSetChanged();
        }

    }

    /**
     * In tag mode 1, resets every row's position to -1 once the corrected clock has moved more
     * than 60000 since the last reset.
     */
    protected void updateTags() {
        if (!tagsEnabled)
            return;
        if (DefaultValues.isDisabled())
            AppLog.logInfo("TIC UpdateTags");
        Boolean changed = false;
        try {
            if (tagMode == 1) {
                long currentTime = DriverSettings.getInstance().getCorrectedTime();
                // Math.abs makes a backward clock jump of over 60000 trigger a reset as well.
                if (Math.abs(currentTime - tagTime) > 60000) {
                    tagTime = currentTime;
                    synchronized (lock) {
                        // Every item, not only indicator rows, gets position -1, and changed
                        // becomes true even for an empty list.
                        for (ListItem2 item : (List<ListItem2>) items) {
                            ((ListItem2) item).setPosition(-1);
                        }
                        changed = true;
                    }
                }
            }
            if (changed)
                MessageSender.send(new Message2(28, Long.valueOf(ownerId)));
        } catch (Exception e) {
            ErrorReporter.logError("Ошибка в процессе обновления поля tag", e);
        }
    }

    /**
     * Advances each indicator by one tick and requests a refresh when at least one tick reports a
     * change.
     */
    protected void updateCounters() {
        if (!countersEnabled)
            return;
        try {
            if (DefaultValues.isDisabled())
                AppLog.logInfo("TIC UpdateCounters");
            Boolean changed = false;
            synchronized (lock) {
                // Every IndicatorRow is ticked, whatever its indicator kind.
                for (ListItem2 item : (List<ListItem2>) items) {
                    if ((item instanceof IndicatorRow)) {
                        if (((IndicatorRow) item).getIndicator().tick(activity))
                            changed = true;
                    }
                }
            }
            if (changed)
                MessageSender.send(new Message2(28, Long.valueOf(ownerId)));
        } catch (Exception e) {
            ErrorReporter.logError("Ошибка в процессе обновления счётчиков", e);
        }
    }

    /**
     * Returns the subtitle of the first indicator in state 0 or 1, or an empty string when none
     * qualifies or an error occurs.
     */
    public CharSequence getCounterText() {
        try {
            synchronized (lock) {
                for (ListItem2 item : (List<ListItem2>) items) {
                    if (item instanceof IndicatorRow) {
                        TimedIndicator indicator = ((IndicatorRow) item).getIndicator();
                        // Rows with a null indicator are skipped here; state 3 rows, which are
                        // hidden, never supply the text.
                        if (indicator != null && (indicator.getCurrentState() == 0 || indicator.getCurrentState() == 1)) {
                            return indicator.getSubtitleText();
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при скрытии счётчика (2)", e);
        }
        return "";
    }

    /**
     * Counts the current item list.
     */
    @Override
    public int getCount() {
        boolean isOrderPage = pageSource instanceof OrderRow;
        return items.size();
    }

    /**
     * Read by isCancelled; true once onTrigger ran or the page source reports it is destroyed.
     */
    public boolean isDataReady() {
        return destroyed || (pageSource != null && pageSource.isDestroyed());
    }

    /**
     * Ignores convertView and reuses only holders from viewCache, so each position keeps its own
     * views until the cache is cleared.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder viewHolder = (RowHolder) (viewCache.containsKey(Integer.valueOf(position)) ? viewCache.get(Integer.valueOf(position)) : null);
        try {
            synchronized (lock) {
                final ListItem2 item = (ListItem2) items.get(position);
                // Progress rows report their two numbers to the listener and always get a freshly
                // inflated progress view, also stored in item.view.
                if (item instanceof IntPairItem) {
                    listener.setProgress(((IntPairItem) item).getFirst(), ((IntPairItem) item).getSecond());
                    return (item.view = inflater.inflate(R.layout.indeterminated_progress_item, parent, false));
                }
                // An unloaded detail row asks the listener for its data; until a Row arrives it is
                // shown as a progress view and retried on the next getView.
                if (item instanceof DetailItem) {
                    DetailItem detail = (DetailItem) item;
                    if (!detail.isLoaded()) {
                        Row row = listener.requestSession(detail.getCode(), detail.getDescription(), detail.getLevel());
                        if (row == null)
                            return (item.view = inflater.inflate(R.layout.indeterminated_progress_item, parent, false));
                        else
                            detail.populateFrom(row);
                    }
                }
                // Counter rows are never cached while hidden, since state 3 returns before any
                // holder is built.
                if (item instanceof IndicatorRow) {
                    TimedIndicator ind = ((IndicatorRow) item).getIndicator();
                    // Every hidden counter gets its own empty ViewStub.
                    if (ind.getCurrentState() == 3) {
                        // счётчик скрыт
                        return new ViewStub(activity);
                    } else {
                        FrameLayout counterLayout = null;
                        // The DigitsViewNew is built and bound to the indicator once per position
                        // and kept in the FrameLayout's tag.
                        if (viewHolder == null) {
                            viewHolder = new RowHolder(this);
                            counterLayout = new FrameLayout(activity);
                            counterLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                            DigitsViewNew digits = new DigitsViewNew(this, activity, counterLayout);
                            digits.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            digits.bind(ind, this);

                            counterLayout.setTag(digits);
                            viewHolder.rootView = counterLayout;
                            viewCache.put(Integer.valueOf(position), viewHolder);
                        } else {
                            counterLayout = (FrameLayout) viewHolder.rootView;
                        }
                        // Each call writes the indicator's current formatted value into the
                        // digits, so a refresh after a tick shows the new number.
                        DigitsViewNew vd = (DigitsViewNew) counterLayout.getTag();
                        vd.setValue(vd.indicatorData.formatValue(activity));
                        return counterLayout;
                    }
                } else if (item.getAction() != null) {
                    // Rows with an action inflate the action's layout, bind the title into
                    // textViewId and let the action bind its own views on every call.
                    View view;
                    ListItem action = item.getAction();
                    if (viewHolder == null) {
                        viewHolder = new RowHolder(this);
                        view = viewHolder.rootView = inflater.inflate(action.getLayout(), parent, false);
                        viewCache.put(Integer.valueOf(position), viewHolder);
                    } else
                        view = viewHolder.rootView;
                    viewHolder.titleView = ((TextView) (viewHolder.rootView.findViewById(textViewId)));
                    bindTitle(viewHolder, item);
                    action.bind(view);
                    return view;
                } else {
                    // Plain rows build their holder once; only the view ids that are nonzero get
                    // looked up.
                    if (viewHolder == null) {
                        viewHolder = new RowHolder(this);
                        // Flag rows use the check layout, and the check box is tagged with its
                        // position.
                        if (item instanceof FlagItem) {
                            viewHolder.rootView = inflater.inflate(checkItemLayoutRes, null, true);
                            if (checkTextViewId != 0)
                                viewHolder.titleView = ((TextView) (viewHolder.rootView.findViewById(checkTextViewId)));
                            if (checkBoxId != 0) {
                                viewHolder.checkBox = ((CheckBox) (viewHolder.rootView.findViewById(checkBoxId)));
                                viewHolder.checkBox.setTag(position);
                            }
                        } else {
                            // The empty layout is used only when emptyItemLayoutRes is nonzero and
                            // the title is blank or "0"; a title "12" always gets itemLayoutRes.
                            viewHolder.rootView = ((emptyItemLayoutRes == 0 || !FormatUtils.isBlankString(item.getTitle()) && !item.getTitle().equalsIgnoreCase("0")) ? inflater.inflate(itemLayoutRes, null, true) : inflater.inflate(emptyItemLayoutRes, null, true));
                            if (textViewId != 0)
                                viewHolder.titleView = ((TextView) viewHolder.rootView.findViewById(textViewId));
                            // priceView shows the distance and is found by subtitleViewId, while
                            // subtitleView holds the duration text and is found by counterViewId.
                            if (subtitleViewId != 0)
                                viewHolder.priceView = ((TextView) viewHolder.rootView.findViewById(subtitleViewId));
                            if (iconViewId != 0)
                                viewHolder.iconView = ((ImageView) viewHolder.rootView.findViewById(iconViewId));
                            if (counterViewId != 0)
                                viewHolder.subtitleView = ((TextView) viewHolder.rootView.findViewById(counterViewId));
                        }
                        viewCache.put(Integer.valueOf(position), viewHolder);
                    }
                    if (viewHolder.titleView != null) {
                        bindTitle(viewHolder, item);
                    }
                    if (viewHolder.priceView != null) {
                        bindDistance(viewHolder, item);
                    }
                    // Counts above 0 load the icon keyed by iconForType, so a count of 4 asks for
                    // key 0; a count of 0 or less hides the icon.
                    if (viewHolder.iconView != null) {
                        if (item.getCount() > 0)
                            viewHolder.iconView.setImageBitmap(ResourceStore.loadBitmap((Context) activity, iconForType(item.getCount()), (ErrorListener) null));
                        else
                            viewHolder.iconView.setVisibility(View.GONE);
                    }
                    // Flag rows show their checked state; all other plain rows get the subtitle
                    // chosen by tagMode.
                    if (item instanceof FlagItem) {
                        if (viewHolder.checkBox != null)
                            ((CheckBox) viewHolder.checkBox).setChecked(((FlagItem) item).checked);
                    } else
                        bindSubtitle(tagMode, viewHolder, item);
                }
            }
        } catch (Exception e) {
            // After a reported error, the method still returns the holder's root view.
            ErrorReporter.reportError("Ошибка при получении представления для элемента списка", e);
        }
        // Reached by action and plain rows; progress, detail-loading and counter rows return
        // earlier.
        return viewHolder.rootView;
    }

    /**
     * Plain text is set directly; text containing markup is parsed once per item object and the
     * cached spannable is reused afterwards.
     */
    private void bindTitle(RowHolder holder, ListItem2 item) {
        // текст с разметкой разбирается один раз и кэшируется
        if (!HtmlParser.containsMarkup(item.toString())) {
            holder.titleView.setText(item.toString());
        } else {
            StyledText markup = (StyledText) textCache.get(item);
            if (markup == null) {
                markup = HtmlParser.parseHtml(item.toString());
                textCache.put(item, markup);
            }
            holder.titleView.setText(markup.getSpannable());
        }
    }

    /**
     * Drops all cached row holders so every visible position is rebuilt; parsed titles in
     * textCache remain.
     */
    public void clearCache() {
        viewCache.clear();
        notifyDataSetChanged();

    }

    /**
     * Only delegates to ArrayAdapter; callers get the standard redraw with no extra cache
     * handling.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
