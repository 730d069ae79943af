/*
 * Drives a paged grid of area cells whose size comes from shared preferences. The constructor runs
 * initialize, which sizes the grid, binds a HighlightPagedAdapter to an empty cells vector and
 * keeps the grid disabled behind a progress bar until handleEvent gets table 75 under command 19
 * and fills the cells. Later messages edit that same vector in place: table 1 renames cells from
 * TableStorage, command 40 applies segment values and price notes, and command 41 changes the
 * highlight type. Each path ends by notifying the adapter or clearing the grid view's cells.
 */
package ru.calbeto.taxi.driver.commands;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Vector;

import ru.calbeto.core.event.ListUpdateEvent;
import ru.calbeto.event.Message2;
import ru.calbeto.messaging.TriggerListener;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.model.Row;
import ru.calbeto.taxi.driver.model.Table;
import ru.calbeto.taxi.driver.model.TableStorage;
import ru.calbeto.taxi.driver.packet.RouteSegment;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.ui.DetailItem;
import ru.calbeto.taxi.driver.ui.ListEntry;
import ru.calbeto.taxi.driver.ui.ListItem2;
import ru.calbeto.taxi.driver.ui.adapter.ExtraPriceItem;
import ru.calbeto.taxi.driver.ui.adapter.HighlightPagedAdapter;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;
import ru.calbeto.taxi.driver.util.CommandData;
import ru.calbeto.taxi.driver.util.ErrorReporter;

public class AreaGridController implements TriggerListener
{
	protected SharedPreferences preferences;
	int columnCount = 3;
	int rowCount = 4;

	Activity activity;
	RegionUpdateTask presenter;
	View prevButton;
	View nextButton;

	HighlightPagedAdapter adapter;

	Vector cellList = new Vector();

	GridCellsView gridView;

	LinearLayout gridContainer;

	boolean loading = false;
	/**
	 * Rebuilt by loadCellList from table 76 or from the callback's source table, and replaced
	 * rather than merged each time.
	 */
	Vector pendingCells = null;

	boolean dirty = false;
	PopupCallbacks callback;
	ProgressBar progressBar;
	/**
	 * The vector given to the adapter in setupGrid; handleEvent refills it and then notifies the
	 * adapter.
	 */
	Vector cells;

	public AreaGridController(Activity activity, ProgressBar progressBar, GridCellsView gridView, LinearLayout gridContainer, View prevButton,
			View nextButton, PopupCallbacks callback)
	{
		super();

		this.callback = callback;
		this.gridView = gridView;
		this.gridContainer = gridContainer;
		this.prevButton = prevButton;
		this.nextButton = nextButton;
		this.progressBar = progressBar;
		this.activity = activity;

		preferences = PreferenceManager.getDefaultSharedPreferences(activity);

		// initialize creates cells and adapter, which later steps and handleEvent dereference.
		initialize();

		if(presenter != null)
			presenter.requestUpdate();

		// This must run after initialize.
		loadCellList(this.callback.getSource());
	}

	/**
	 * Resets each cell to order 0 and a zero hint, then overlays each RouteSegment onto the cell
	 * whose id equals its start, and then sets price text from tariffNotes. The hint format
	 * follows the two flags. With both false, a segment with middle 3 and end 5 gives "3, 5" and
	 * an unmatched cell "0, 0". With highlightTypeArea and neverEmpty both set, the hint is empty.
	 */
	private void applyCellValues(Vector cellValues, boolean highlightTypeArea, boolean neverEmpty, Vector tariffNotes)
	{
		{
			for(int i = 0; i < cells.size(); i++)
			{
				ListEntry cell = (ListEntry) cells.elementAt(i);
				cell.order = 0;
				if(highlightTypeArea)
				{
					if(neverEmpty)
						cell.hint = "";
					else
						cell.hint = "0";
				}
				else
				{
					if(!neverEmpty)
						cell.hint = "0, 0";
					else
						cell.hint = "0";
				}
			}
			// Segments whose start matches no cell are ignored, and the break stops at the first
			// cell with that id.
			if(cellValues != null)
				for(int i = 0; i < cellValues.size(); i++)
				{
					RouteSegment cellValue = (RouteSegment) cellValues.elementAt(i);
					for(int j = 0; j < cells.size(); j++)
					{
						ListEntry cell = (ListEntry) cells.elementAt(j);
						if(cell.id == cellValue.start)
						{
							if(highlightTypeArea)
							{
								if(neverEmpty)
									cell.hint = "";
								else
									cell.hint = String.format("%d", cellValue.middle);
							}
							else
							{
								if(!neverEmpty)
									cell.hint = String.format("%d, %d", cellValue.middle, cellValue.end);
								else
									cell.hint = String.format("%d", cellValue.end);
							}
							cell.order = cellValue.extra;
							break;
						}
					}
				}

			for(int i = 0; i < cells.size(); i++)
			{
				ListEntry cell = (ListEntry) cells.elementAt(i);

				((ExtraPriceItem) cell).priceChange = 0;

				boolean found = false;
				// A note's command holds the cell id as its absolute value and the price direction
				// as its sign, so command -7 marks cell 7 with priceChange -1. The loop does not
				// stop at a match, so the last matching note wins. The casts rely on cells holding
				// the ExtraPriceItem objects that handleEvent adds.
				if(tariffNotes != null)
					for(int k = 0; k < tariffNotes.size(); k++)
						if(cell.id == Math.abs(((CommandData) tariffNotes.elementAt(k)).command))
						{
							((ExtraPriceItem) cell).priceText = (((CommandData) tariffNotes.elementAt(k)).text);
							if(((CommandData) tariffNotes.elementAt(k)).command < 0)
								((ExtraPriceItem) cell).priceChange = -1;
							else
								((ExtraPriceItem) cell).priceChange = 1;
							found = true;
						}

				if(!found)
					((ExtraPriceItem) cell).priceText = ("");
			}

			gridView.clearCells();
			adapter.clearCache();
		}
	}

	/**
	 * Turns each row into a ListEntry keyed by its rowId parsed as an integer. A null table leaves
	 * pendingCells as it was, and a non-numeric rowId throws NumberFormatException.
	 */
	private void loadCellList(Table table)
	{
		if(table != null)
		{
			pendingCells = new Vector();
			for(Row row : (Vector<Row>) table.rows)
				pendingCells.add(new ListEntry(Integer.parseInt(row.rowId), row.data, row.tag1));
		}
	}

	/**
	 * Reads the grid size, resets cells and adapter, and enters the loading state that handleEvent
	 * ends when table 75 arrives. Any exception, such as a non-numeric stored size, is reported
	 * and skips the remaining steps. A null gridView skips everything.
	 */
	private void setupGrid(GridCellsView gridView)
	{
		if(gridView != null)
		{
			try
			{
				if(adapter != null)
					adapter.clear();
				if(cells != null)
					cells.clear();

				columnCount = (Integer.parseInt(preferences.getString("grid_columns_count", "3")));

				// The resource default is tried only once. The flag is set even when the resource
				// value is not a number or lies outside 1 to 9, so a resource value of 12 keeps
				// the stored column count and is never tried again. Rows below follow the same
				// rule.
				if(!preferences.getBoolean("areas__columns_count__default__is_init", false))
				{
					String aDefault = activity.getString(R.string.areas__columns_count__default);
					int tmpColumnCount = columnCount;
					try
					{
						tmpColumnCount = Integer.parseInt(aDefault);
						if((tmpColumnCount < 1) || (tmpColumnCount > 9))
						{
							tmpColumnCount = columnCount;
						}
						else
						{
							columnCount = tmpColumnCount;
							preferences.edit().putString("grid_columns_count", columnCount + "").commit();
						}
					}
					catch (NumberFormatException fmtEx)
					{
						fmtEx.printStackTrace();
					}
					preferences.edit().putBoolean("areas__columns_count__default__is_init", true).commit();
				}

				rowCount = (Integer.parseInt(preferences.getString("grid_rows_count", "3")));

				if(!preferences.getBoolean("areas__rows_count__default__is_init", false))
				{
					String aDefault = activity.getString(R.string.areas__rows_count__default);
					int tmpRowCount = rowCount;
					try
					{
						tmpRowCount = Integer.parseInt(aDefault);
						if((tmpRowCount < 1) || (tmpRowCount > 9))
						{
							tmpRowCount = rowCount;
						}
						else
						{
							rowCount = tmpRowCount;
							preferences.edit().putString("grid_rows_count", rowCount + "").commit();
						}
					}
					catch (NumberFormatException fmtEx)
					{
						fmtEx.printStackTrace();
					}

					preferences.edit().putBoolean("areas__rows_count__default__is_init", true).commit();
				}

				gridView.setGridSize(rowCount, columnCount);

				cells = new Vector();

				loading = true;

				this.gridView.setEnabled(false);
				gridContainer.setEnabled(false);
				progressBar.setVisibility(ProgressBar.VISIBLE);
				this.callback.onRefresh2();

				// The page size is one screen of cells, so 3 columns by 4 rows gives 12. A
				// one-column grid uses its own item layout.
				adapter = new HighlightPagedAdapter(activity, columnCount * rowCount, 0,
				(columnCount == 1 ? R.layout.grid_item__area__one_column : R.layout.grid_item__area), 0,
				R.id.id_ib_text
				, R.id.id_grid_cell_common_text
				, cells, false, null, ServiceProxy.getInstance().getCurrentDistrict());

				gridView.setAdapter(adapter);

				gridView.setOnItemClickListener(new ItemClickHandler(this));

				refreshViews();
			}
			catch (Exception e)
			{
				ErrorReporter.reportError("Ошибка при обновлении содержимого стоянок", e);
			}

		}

	}

	private void initialize()
	{
		setupGrid(gridView);

		prevButton.setOnClickListener(new MenuClickListener(this));

		nextButton.setOnClickListener(new MenuClickListener2(this));
	}

	/**
	 * Shown only when the cells overflow one page. With 12 cells per page, 12 cells hide it and 13
	 * show it; no cells also hide it.
	 */
	private void updateVisibility()
	{
		if(gridContainer != null)
			gridContainer.setVisibility((cells == null) || (cells.size() == 0) || (cells.size() <= columnCount * rowCount) ? LinearLayout.GONE
					: LinearLayout.VISIBLE);
	}

	/**
	 * Enabled and selected state both mirror whether the adapter has a page in that direction.
	 * Nothing happens before the adapter exists.
	 */
	final void updateButtons()
	{

		if((prevButton != null) && (nextButton != null) && (adapter != null))
		{
			prevButton.setEnabled(adapter.hasPreviousPage());
			prevButton.setSelected(adapter.hasPreviousPage());

			nextButton.setEnabled(adapter.hasNextPage());
			nextButton.setSelected(adapter.hasNextPage());
		}
	}

	@Override
	public void onTrigger()
	{
		dirty = true;
	}

	/**
	 * Matches each source item to a cell by its description parsed as a cell id. It copies the
	 * item's note into the cell hint when the two differ, ignoring case. Only changed cells go to
	 * refreshItems, and nothing is refreshed when none changed. Each item must be a DetailItem
	 * with a numeric description.
	 */
	public void updateCellNames(Vector source)
	{
		if(source != null)
		{
			boolean wasChange = false;
			Vector changed = new Vector();
			for(ListItem2 listItem : (Vector<ListItem2>) source)
				for(ExtraPriceItem cellItem : (Vector<ExtraPriceItem>) cells)
					if(cellItem.id == Integer.parseInt(((DetailItem) listItem).getDescription()))
					{
						if(!cellItem.hint.equalsIgnoreCase(((DetailItem) listItem).getNote()))
						{
							cellItem.hint = (((DetailItem) listItem).getNote());
							changed.add((Object) cellItem);
							wasChange = true;
						}
						break;
					}

			if(wasChange)
			{
				adapter.refreshItems(changed);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Passes the cell id as text to the callback, and reports failures instead of throwing them.
	 */
	protected void onCellClicked(ListEntry cell)
	{
		try
		{
			callback.showMessage(cell.id + "", 0);
		}
		catch (Exception e)
		{
			ErrorReporter.reportError("Ошибка при выборе района", e);
		}

	}

	/**
	 * Returns false whichever command it handled.
	 */
	public boolean handleEvent(Message2 msg)
	{
		switch (msg.command)
		{
			case 19:
			{
				Table table = (Table) msg.payload;

				if(table != null)
					if(table.tableId == 75)
					{/* пришли значения районов: заполняем ячейки
						 * заново и обновляем адаптер */

						loading = false;
						gridView.setEnabled(true);
						gridContainer.setEnabled(true);
						progressBar.setVisibility(ProgressBar.INVISIBLE);

						cells.clear();
						// The cell text comes from the catalog row in table 1 with the same id, or
						// is empty when that row is missing. The last argument compares tag1 with
						// tag2: 5 and 3 give 2, 3 and 5 give 1, and equal tags give 0.
						for(Row row : (Vector<Row>) table.rows)
						{
							Row catalogRow = TableStorage.getInstance().getRow(1, row.rowId);

							cells.add((Object) new ExtraPriceItem(Integer.parseInt(row.rowId), 0, (catalogRow == null ? "" : catalogRow.data),
									row.description, (row.tag1 > row.tag2 ? 2 : (row.tag1 < row.tag2 ? 1 : 0))));
						}

						adapter.notifyDataSetChanged();
						adapter.notifyDataSetInvalidated();

						gridView.clearCells();

						refreshViews();

						gridView.requestLayout();
					}
					else if(table.tableId == 1)
					{
						/* если пришел новый каталог зон, просто
						 * обновляем текст в существующем адаптере */

						Vector updatedCellItems = new Vector();

						if((cells != null) && (cells.size() > 0))
							for(ExtraPriceItem cellItem : (Vector<ExtraPriceItem>) cells)
							{
								// Cells with no row in the stored catalog keep their old text and
								// are not refreshed.
								Row updatedRow = TableStorage.getInstance().getRow(table.tableId, cellItem.id + "");
								if(updatedRow != null)
								{
									cellItem.text = updatedRow.data;
									updatedCellItems.add((Object) cellItem);
								}
							}

						if(updatedCellItems != null && !updatedCellItems.isEmpty())
						{
							adapter.refreshItems(updatedCellItems);
							adapter.notifyDataSetChanged();
						}

					}
					else if(table.tableId == 76)
					{
						loadCellList((Table) msg.payload);
					}
				break;
			}
			case 40:
			{
				// The payload must be a non-null ListUpdateEvent.
				ListUpdateEvent values = (ListUpdateEvent) msg.payload;

				applyCellValues(values.cellValues, values.highlightTypeArea, values.neverEmpty, values.tariffNotes);
				break;
			}
			case 41:
			{
				adapter.setHighlightType((Integer) msg.payload);
				gridView.clearCells();
				break;
			}
		}
		return false;
	}

	/**
	 * Rereads the stored size without setupGrid's one-time resource defaults, resizes the adapter
	 * pages and then the grid view. It keeps the existing cells and adapter.
	 */
	protected void reloadGridSize()
	{
		columnCount = Integer.parseInt(preferences.getString("grid_columns_count", "3"));
		rowCount = Integer.parseInt(preferences.getString("grid_rows_count", "3"));

		if(adapter != null)
			adapter.setPageSize(columnCount * rowCount);

		refreshViews();

		if(gridView != null)
			gridView.setGridSize(rowCount, columnCount, true);
	}

	void refreshViews()
	{
		updateVisibility();

		updateButtons();
	}

	public void refreshPresenter()
	{
		if(presenter != null)
			presenter.requestUpdate();

	}
}
