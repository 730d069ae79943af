/*
 * Drives a paged grid menu: items come from MenuCallback and are shown in a GridCellsView through
 * a PagedGridAdapter whose page holds rows*columns cells, while the pager strip and the
 * previous/next buttons follow the current page. The constructor builds the grid at once and
 * attaches the page listeners, so the activity, callbacks and both buttons must be ready before it
 * is called. refresh rebuilds the adapter from freshly fetched items, while reload keeps the
 * adapter and only reapplies the grid and page size. Item clicks come back through handleSelection
 * to MenuCallback.selectItem.
 */
package ru.calbeto.taxi.driver.commands;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.IndexResolver;
import ru.calbeto.taxi.driver.ui.ListEntry;
import ru.calbeto.taxi.driver.ui.adapter.PagedGridAdapter;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;
import ru.calbeto.taxi.driver.util.ErrorReporter;

public class GridMenuController {
    protected SharedPreferences preferences;

    int rows = 3;
    int columns = 4;
    int index;
    GridCellsView gridView;
    LinearLayout pager;
    Vector items;
    View prevButton;
    View nextButton;
    Activity activity;
    PagedGridAdapter adapter;


    MenuCallback callbacks;
    IndexResolver indexResolver;


    public GridMenuController(Activity activity, GridCellsView gridView, int columns, LinearLayout pager, View prevButton, View nextButton, MenuCallback callbacks, IndexResolver indexResolver) {
        // The columns argument is kept in index, which is later handed to PagedGridAdapter; the
        // columns field itself is recalculated from the orientation resource in rebuildGrid.
        this.index = columns;
        this.gridView = gridView;
        this.pager = pager;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
        this.activity = activity;
        this.callbacks = callbacks;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.indexResolver = indexResolver;

        setupListeners();
    }

    private void rebuildGrid(GridCellsView gridCellsView) {
        if (gridCellsView == null) {
            return;
        }
        try {
            if (adapter != null) adapter.clear();
            if (items != null) items.clear();

            rows = Integer.parseInt(getRows());
            columns = Integer.parseInt(getColumns());

            gridCellsView.setGridSize(columns, rows);

            items = callbacks.getItems();
            // Runs after the items are fetched and rows and columns are set, because it compares
            // items.size() with rows*columns.
            updatePager();
            adapter = new PagedGridAdapter(activity, columns * rows, 0, index, R.id.id_ib_image, R.id.id_ib_text, items, false, indexResolver);
            gridCellsView.setAdapter(adapter);
            updateButtons();

            gridCellsView.setOnItemClickListener(new GridItemClickListener2(this));
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при обновлении содержимого меню", e);
        }

    }


    private void setupListeners() {
        rebuildGrid(gridView);
        prevButton.setOnClickListener(new GridPrevClickListener(this));
        nextButton.setOnClickListener(new GridNextClickListener(this));

    }



    /**
     * Two columns when the orientation string equals land ignoring case, three otherwise; with
     * three rows a page then holds 6 or 9 cells.
     */
    private String getColumns() {
        String orientation = activity.getString(R.string.orientation);
        if (orientation.equalsIgnoreCase("land")) {
            return "2";
        } else {
            return "3";
        }
    }


    private String getRows() {
        return "3";
    }


    private void updatePager() {
        if (pager != null) {
            // Example: with 3 rows and 3 columns, 9 items keep the pager hidden and 10 show it;
            // null or empty items also hide it.
            pager.setVisibility(items == null || items.size() == 0 || items.size() <= rows*columns ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Enabled and selected state both mirror whether the adapter has a page in that direction;
     * nothing changes until the adapter and both buttons exist.
     */
    final void updateButtons() {
        if (prevButton == null || nextButton == null || adapter == null) return;
        prevButton.setEnabled(adapter.hasPreviousPage());
        prevButton.setSelected(adapter.hasPreviousPage());
        nextButton.setEnabled(adapter.hasNextPage());
        nextButton.setSelected(adapter.hasNextPage());
    }



    public void refresh() {
        rebuildGrid(gridView);
        updatePager();
        updateButtons();
    }

    protected void handleSelection(ListEntry item) {
        try {
            if (item != null) callbacks.selectItem(item);
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при выборе пункта меню", e);
        }
    }



    /**
     * Unlike refresh, keeps the current adapter and items and only applies the current rows and
     * columns to the pager, the adapter page size and the grid.
     */
    public void reload() {
        rows = Integer.parseInt(getRows());
        columns = Integer.parseInt(getColumns());
        updatePager();

        if (adapter != null) {
            adapter.setPageSize(rows * columns);
        }

        if (gridView != null) gridView.setGridSize(columns, rows, true);

        updateButtons();
    }

}
