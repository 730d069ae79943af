/*
 * Shows the screen's commands as a paged grid whose column and row counts come from preferences,
 * with left and right buttons for paging. onCreateView inflates the layout, and bindViews looks up
 * the views and calls fillGrid, which copies the items and builds a PagedAdapter whose page size
 * is columns times rows. startController decides whether the scroll buttons appear, and
 * refreshController sets their state; both rerun after any size, page or command change. The
 * scroll listeners use adapter, gridView and refreshController directly.
 */
package ru.calbeto.taxi.driver.commands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Iterator;
import java.util.Vector;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.taxi.driver.app.ItemCallback;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.DetailItem;
import ru.calbeto.taxi.driver.ui.DispatchListener;
import ru.calbeto.taxi.driver.ui.IntPairItem;
import ru.calbeto.taxi.driver.ui.ListItem2;
import ru.calbeto.taxi.driver.ui.PromoRow;
import ru.calbeto.taxi.driver.ui.adapter.PagedAdapter;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.SettingsProvider;

public class CustomizingGridFragment extends CommandScreen {
    /**
     * Starting grid size; fillGrid and relayoutView overwrite both values from the
     * grid_columns_count and grid_rows_count preferences before any page size is computed.
     */
    int columns = 3;
    int rows = 4;
    Vector gridItems = new Vector();
    GridCellsView gridView;
    PagedAdapter adapter;
    View rootView;
    LinearLayout scrollButtons;
    View leftButton;
    View rightButton;
    SettingsProvider dataSource2;


    public CustomizingGridFragment(PromoRow randomPromo, LogListener logListener, SettingsProvider source, ItemCallback itemCallback, DispatchListener dispatchListener) {
        super(randomPromo, logListener, itemCallback, dispatchListener);
        initWithDataSource(randomPromo, source, itemCallback, dispatchListener);
    }

    /**
     * Rebuilds the grid from scratch. Any exception, such as a non-numeric size preference, is
     * reported rather than thrown and stops the rebuild partway, after the old adapter and items
     * may already be cleared.
     */
    private void fillGrid(GridCellsView gridView1) {
        try {
            if (gridView1 != null) {
                if (adapter != null) {
                    adapter.clear();
                }
                if (items != null) {
                    items.clear();
                }
                // Preferences hold strings, so each value is parsed; with nothing stored the grid
                // is 3 by 3.
                columns = Integer.parseInt(prefs.getString("grid_columns_count", "3"));
                rows = Integer.parseInt(prefs.getString("grid_rows_count", "3"));
                gridView1.setGridSize(rows, columns);
                items = dataSource.copyItems();
                startController();
                // Page size is the cell count: 3 columns by 4 rows gives pages of 12 items.
                // startController above must see the new items and size first.
                adapter = new PagedAdapter(getActivity(), this, columns * rows,
                        0, R.layout.grid_item, R.id.id_ib_text, 0, items);
                gridView1.setAdapter(adapter);
                // IntPairItem entries pass their two values to setProgress, and DetailItem entries
                // are filled from requestSession with their code, description and level; other
                // items stay as copied.
                Iterator i = items.iterator();
                while (i.hasNext()){
                    ListItem2 item = (ListItem2) i.next();
                    if(item instanceof IntPairItem){
                        IntPairItem x = (IntPairItem) item;
                        setProgress(x.getFirst(),x.getSecond());
                    }
                    else if(item instanceof DetailItem){
                        DetailItem x = (DetailItem) item;
                        x.populateFrom(requestSession(x.getCode(), x.getDescription(),x.getLevel()));
                    }
                }
                refreshController();
                gridView1.setOnItemClickListener(new GridItemClickListener(this));
            }
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при обновлении содержимого меню", e);
        }

    }

    /**
     * Enables and selects the left button only when a previous page exists and the right one only
     * when a next page exists. It does nothing until rootView and adapter are both set.
     */
    final void refreshController() {
        if (rootView != null && adapter != null) {
            leftButton.setEnabled(adapter.hasPrevious());
            rightButton.setEnabled(adapter.hasNext());

            leftButton.setSelected(adapter.hasPrevious());
            rightButton.setSelected(adapter.hasNext());
        }
    }

    // Scroll buttons are shown only when the items do not fit on one page
    private void startController() {
        if (rootView != null) {
            // For a 3 by 3 grid, 9 items hide the buttons and 10 show them.
            if (items == null || items.size() == 0 || items.size() <= columns * rows) {
                scrollButtons.setVisibility(View.GONE);
            } else {
                scrollButtons.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        AppLog.logDebug("FragmentCustomizingGrid: onCreateView()");
        // Set before bindViews, because fillGrid skips the scroll-button updates while rootView is
        // null.
        rootView = inflater.inflate(R.layout.customizing_grid, container, false);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onCreate(Bundle settings) {
        AppLog.logDebug("FragmentCustomizingGrid: onCreate()");
        super.onCreate(settings);
    }

    /**
     * Keeps the settings source in dataSource2; the grid copies its items from the inherited
     * dataSource.
     */
    public void initWithDataSource(PromoRow randomPromo, SettingsProvider source, ItemCallback itemCallback, DispatchListener dispatchListener) {
        super.initialize(randomPromo, itemCallback, dispatchListener);
        dataSource2 = source;
    }

    @Override
    public void relayoutView() {
        if (prefs == null) return;

        columns = Integer.parseInt(prefs.getString("grid_columns_count", "3"));
        rows = Integer.parseInt(prefs.getString("grid_rows_count", "3"));
        startController();
        adapter.setPageSize(rows * columns);
        if (gridView != null) {
            gridView.setGridSize(rows, columns, true);
        }
        refreshController();
        super.relayoutView();
    }

    @Override
    protected void onCommandsChanged() {
        adapter.notifyDataSetChanged();
        gridView.clearCells();
        startController();
        refreshController();
        super.onCommandsChanged();
    }

    @Override
    protected void bindViews(View rootView) {
        gridView = (GridCellsView) rootView.findViewById(R.id.cg_lv_content);
        leftButton = rootView.findViewById(R.id.menu_button_left);
        rightButton = rootView.findViewById(R.id.menu_button_right);
        scrollButtons = (LinearLayout) rootView.findViewById(R.id.cg_menu_scroll_buttons);
        // Runs after the scroll views are looked up, since fillGrid updates them; click listeners
        // are attached only afterward.
        fillGrid(gridView);
        leftButton.setOnClickListener(new ScrollLeftClickListener(this));
        rightButton.setOnClickListener(new ScrollRightClickListener(this));
        commandBar = (LinearLayout) rootView.findViewById(R.id.ll_buttons);
        super.bindViews(rootView);
    }

    @Override
    protected View findFirstButton(View root) {
        return root.findViewById(R.id.b_first_command);
    }

    @Override
    protected View findSecondButton(View root) {
        return root.findViewById(R.id.b_second_command);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the adapter's current page under group_offset.
        if (adapter != null)
            outState.putInt("group_offset", adapter.getPage());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected View findFirstContainer(View root) {
        return root.findViewById(R.id.btnFirstContainer);
    }

    @Override
    protected View findSecondContainer(View root) {
        return root.findViewById(R.id.btnSecondContainer);
    }

    @Override
    public void onViewStateRestored(Bundle inState) {
        super.onViewStateRestored(inState);
    }

    @Override
    public void onDestroy() {
        AppLog.logDebug("FragmentCustomizingGrid: onDestroy()");
        super.onDestroy();
    }
}
