/*
 * Shows menu entries from a MenuCallback as a paged three-by-three grid, with left and right
 * buttons to page through them. onCreateView inflates the layout, and bindViews wires the grid and
 * the buttons. setupGrid loads the callback's items into a PagedGridAdapter, whose page position
 * drives the buttons' enabled state. The callback must be set before onCreateView, since setupGrid
 * calls getItems on it. Item clicks come back through onItemSelected to callback.selectItem.
 */
package ru.calbeto.taxi.driver.commands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.ListEntry;
import ru.calbeto.taxi.driver.ui.adapter.PagedGridAdapter;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

public class MenuFragment extends BaseFragment {

		GridCellsView menuItems;
		ImageButton leftButton;
		ImageButton rightButton;
		LinearLayout scrollButtons;
		GridCellsView gridCells;
		PagedGridAdapter adapter;
		View view; 	
		Vector items;

		MenuCallback callback;
		int rows;
		int columns;
		/**
		 * The adapter must already exist, because setPageSize is called on it unchecked. The sizes
		 * are reread, so 3 by 3 gives a page of 9 cells, and passed to the scroll bar, adapter and
		 * grid before the buttons are refreshed.
		 */
		@Override
		public void relayoutView() {

			columns = Integer.parseInt(getColumnsText());
			rows = Integer.parseInt(getRowsText());
			updateScrollVisibility(rows * columns);
			adapter.setPageSize(rows * columns);
			if (gridCells != null) {
				gridCells.setGridSize(rows, columns, true);
			}
			updateButtons();
			super.relayoutView();
		}

		private void bindViews(View view) {
			menuItems = (GridCellsView) view.findViewById(
					R.id.menu_items);
			leftButton = (ImageButton) view.findViewById(
					R.id.menu_button_left);
			rightButton = (ImageButton) view.findViewById(
					R.id.menu_button_right);
			scrollButtons = (LinearLayout) view
					.findViewById(R.id.menu_scroll_buttons);
			setupGrid(menuItems);
			leftButton.setOnClickListener(new ScrollLeftListener(this));					
			rightButton.setOnClickListener(new ScrollRightListener(this));	
		}

		/**
		 * Scroll buttons show only when the items overflow one page; for example, 10 items with a
		 * page of 9 shows them. Before inflation, nothing changes.
		 */
		private void updateScrollVisibility(int size) {
			if (view != null) {
				if (items != null && items.size() != 0 && items.size() > size) {
					(view.findViewById(R.id.menu_scroll_buttons))
							.setVisibility(View.VISIBLE);
				} else {
					(view.findViewById(R.id.menu_scroll_buttons))
							.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Both dimensions are returned as text and parsed by callers, so a non-numeric value would
		 * throw NumberFormatException.
		 */
		private String getColumnsText() {

			return "3";
		}

		private String getRowsText() {
			return "3";
		}

		/**
		 * Clears the previous adapter and item vector before loading, so a repeated call starts
		 * from an empty grid. A failure is reported through ErrorReporter, and fields already
		 * assigned keep their values.
		 */
		private void setupGrid(GridCellsView pickList) {
			if (pickList != null) {
				try {
					gridCells = pickList;
					if (adapter != null) {
						adapter.clear();
					}
					if (items != null) {
						items.clear();
					}
					columns = Integer.parseInt(getColumnsText());
					rows = Integer.parseInt(getRowsText());
					// At this point items is still the cleared previous vector or null, so the
					// scroll buttons are hidden; relayoutView recomputes them against the loaded
					// items.
					updateScrollVisibility(rows * columns);
					pickList.setGridSize(rows, columns);
					items = callback.getItems();
					adapter = new PagedGridAdapter(getActivity(), columns * rows,
							0, R.layout.grid_item, 0, R.id.id_ib_text,
							items, false, null);
					pickList.setAdapter(adapter);
					updateButtons();
					pickList.setOnItemClickListener(new MenuItemClickListener(this));
				} catch (Exception e) {
					ErrorReporter.reportError(
							"Ошибка при обновлении содержимого меню", e);
				}

			}
		}

		/**
		 * Before inflation, or before an adapter exists, the call does nothing.
		 */
		final void updateButtons() {

			if (view != null) {
				if (adapter!= null) {
				leftButton.setEnabled(adapter.hasPreviousPage());
				rightButton.setEnabled(adapter.hasNextPage());
				}
			}
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			AppLog.logDebug("FragmentMenu: onCreateView()");
			view = inflater.inflate(R.layout.menu_v2, container, false);
			bindViews(view);
			return view;
		}

		/**
		 * Exceptions from the callback are reported instead of propagating into the grid's click
		 * handling.
		 */
		protected void onItemSelected(ListEntry listEntry) {
			try {	
				callback.selectItem(listEntry);
			}catch (Exception ex) {
				ErrorReporter.reportError("Ошибка при выборе пункта меню", ex);
			}
			
		}
	}
