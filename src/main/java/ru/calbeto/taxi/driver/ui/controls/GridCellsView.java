/*
 * An AdapterView that lays adapter views out in a grid of equal cells and handles touch itself.
 * onMeasure works out the cell size, either square from the width and column count or from fixed
 * rows and columns set by setGridSize. onLayout builds all children from the adapter once, when
 * none exist, and places them cell by cell. A touch-down selects the cell under the finger and
 * posts a long-press runnable. Moving more than 10 px cancels both, and lifting without such a
 * move clicks the cell. setAdapter and the clearing methods drop the children so that the next
 * layout rebuilds them.
 */
package ru.calbeto.taxi.driver.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

public class GridCellsView extends AdapterView {

	private Adapter adapter;
	/**
	 * This field is never assigned in this class, so it stays 0 and an adapter position always
	 * equals the child index.
	 */
	private int firstPosition;
	int columnCount;
	float cellWidth;
	float cellHeight;
	View selectedView;
	int touchDownX;
	int touchDownY;
	private static final int TOUCH_STATE_POSSIBLE_CLICK = 1;
	private static final int TOUCH_STATE_MOVE = 2;
	/**
	 * 0 means no gesture in progress. A down sets TOUCH_STATE_POSSIBLE_CLICK, and a move beyond
	 * the slop sets TOUCH_STATE_MOVE.
	 */
	int touchState = 0;
	private Runnable longPressRunnable;
	private Rect hitRect;
	int rowCount;
	/**
	 * Set by setGridSize. Once true, onMeasure divides the measured size by rowCount and
	 * columnCount, and children no longer enlarge the cell height.
	 */
	boolean layoutFixed = false;
	int gridPadding;


	public GridCellsView(Context context) {
		super(context);
		columnCount = 1;
	}

	public GridCellsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public GridCellsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	private void requestRelayout(int offset) {
		requestLayout();
	}

	private void onTouchDown(MotionEvent event) {
		touchDownX = (int) event.getX();
		touchDownY = (int) event.getY();
		selectCellAt((int) event.getX(), (int) event.getY());
		startLongPress();
		touchState = TOUCH_STATE_POSSIBLE_CLICK;
	}

	private void addCellView(View view) {
		LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		addViewInLayout(view, -1, params, true);

		// OR-ing the size with MeasureSpec.EXACTLY builds an exact measure spec for one cell.
		view.measure((int) cellWidth | MeasureSpec.EXACTLY,
				(int) cellHeight | MeasureSpec.EXACTLY);
		int measuredHeight = view.getHeight();
		// A child taller than the cell, in a grid that is not fixed, raises cellHeight and drops
		// all children, so the next layout rebuilds them at the new height.
		if (view.getHeight() > cellHeight && !layoutFixed) {
			cellHeight = view.getHeight();
			removeAllViewsInLayout();
			requestLayout();
		}
	}

	private void layoutCells() {
		final int count = getChildCount();

		int x;
		int y;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Example: with 3 columns, child 4 sits at row 1, column 1, so x = cellWidth + left
			// padding + gridPadding.
			int row = i / columnCount;
			int column = i % columnCount;
			y = (int) (row * cellHeight + getPaddingTop() + gridPadding);
			x = (int) (column * cellWidth + getPaddingLeft() + gridPadding);
			child.layout(x, y, (int) (x + cellWidth), (int) (y + cellHeight));
		}
	}

	void dispatchItemLongClick(int childIndex) {
		View v = getChildAt(childIndex);
		int position = firstPosition + childIndex;
		long id = adapter.getItemId(position);
		OnItemLongClickListener listener = getOnItemLongClickListener();
		if (listener != null) {
			listener.onItemLongClick(this, v, position, id);
		}
	}

	private void selectCellAt(int x, int y) {
		int index = indexAt(x, y);
		if (index != -1) {
			clearSelection();
			selectedView = getChildAt(index);
			selectedView.setSelected(true);
		}
	}

	private boolean handleTouchMove(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		// The slop is a 10 px square around the down point; leaving it cancels the long press and
		// the selection. Returning true from the intercept path takes the gesture away from the
		// children.
		if (x < touchDownX - 10 || x > touchDownX + 10 || y < touchDownY - 10 || y > touchDownY + 10) {
			removeCallbacks(longPressRunnable);
			clearSelection();
			touchState = TOUCH_STATE_MOVE;
			return true;
		}
		return false;
	}

	final void clearSelection() {
		if (selectedView != null) {
			selectedView.setSelected(false);
			selectedView = null;
		}
	}

	private void clickCellAt(int x, int y) {
		int index = indexAt(x, y);
		if (index != -1) {
			View v = getChildAt(index);
			int position = firstPosition + index;
			long id = adapter.getItemId(position);
			performItemClick(v, position, id);
		}
	}

	/**
	 * Returns the first child whose hit rectangle contains the point, or -1. The Rect is reused
	 * between calls.
	 */
	final int indexAt(int x, int y) {
		if (hitRect == null) {
			hitRect = new Rect();
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).getHitRect(hitRect);
			if (hitRect.contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	private void resetTouch() {
		removeCallbacks(longPressRunnable);
		clearSelection();
		touchState = 0;
	}

	private void startLongPress() {
		if (longPressRunnable == null) {
			longPressRunnable = new LongPressRunnable(this);
		}
		postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
	}

	public void clearCells() {
		removeAllViewsInLayout();
		requestLayout();
		invalidate();
	}

	public void setGridSize(int rows, int cols) {
		setGridSize(rows, cols, false);
	}

	public void setGridSize(int rows, int cols, boolean clearCells) {
		layoutFixed = true;
		this.columnCount = cols;
		this.rowCount = rows;
		if (clearCells) {
			removeAllViewsInLayout();
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Reads the column count from index 0 of the GridCellsView styleable, with 1 as the default.
	 */
	void readAttributes(Context context, AttributeSet attrs) {
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GridCellsView);
		try {
			columnCount = typedArray.getInt(0, 1);
		} finally {
			typedArray.recycle();
		}
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return selectedView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down event is recorded here but not intercepted, so the children still receive
			// it.
			onTouchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			return handleTouchMove(ev);
		default:
			resetTouch();
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (adapter == null) {
			return;
		}
		if (getChildCount() == 0) {
			// Children are created only when the view already has a height. Each is built with a
			// null convertView, so views are not recycled.
			for (int i = 0; getHeight() > 0 && i < adapter.getCount(); i++) {
				View view = adapter.getView(i, null, this);
				addCellView(view);
			}
		}
		layoutCells();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) {
			// Example: an exact width of 300 with no padding and 3 columns gives cells 100 px
			// wide. With an unspecified width, each cell is 48 dp.
			cellWidth = (float) (MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()) / columnCount;
		} else {
			cellWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
					getResources().getDisplayMetrics());
		}

		int width;
		int height;
		if (layoutFixed) {
			height = MeasureSpec.getSize(heightMeasureSpec);
			width = MeasureSpec.getSize(widthMeasureSpec);
			// With a fixed grid, the whole measured size is split evenly: a height of 400 over 2
			// rows gives cells 200 px high. Padding is not subtracted here.
			cellHeight = height / (float) rowCount;
			cellWidth = width / (float) columnCount;
		} else {
			cellHeight = cellWidth;
			int count = adapter == null ? 0 : adapter.getCount();
			// Rows round up: 7 items in 3 columns give 2 full rows plus 1 more, 3 in all.
			int rows = layoutFixed ? rowCount : (count / columnCount + (count % columnCount == 0 ? 0 : 1));
			height = Math.round(rows * cellHeight) + getPaddingTop() + getPaddingBottom();
			width = MeasureSpec.getSize(widthMeasureSpec);
			if (heightMode == MeasureSpec.EXACTLY) {
				height = MeasureSpec.getSize(heightMeasureSpec);
			} else if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(MeasureSpec.getSize(heightMeasureSpec), height);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState == TOUCH_STATE_POSSIBLE_CLICK) {
				handleTouchMove(event);
			}
			if (touchState == TOUCH_STATE_MOVE) {
				// The offset is passed on, but requestRelayout only asks for a new layout.
				requestRelayout((int) event.getY() - touchDownY);
			}
			break;
		case MotionEvent.ACTION_UP:
			// ACTION_UP has no break, so it falls through to resetTouch after the click and clears
			// the selection and the pending long press.
			if (touchState == TOUCH_STATE_POSSIBLE_CLICK) {
				clickCellAt((int) event.getX(), (int) event.getY());
			}
		default:
			resetTouch();
		}
		return true;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// All children are dropped so that the next onLayout rebuilds the cells from the new
		// adapter.
		this.adapter = adapter;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
		// The position is used directly as a child index; an index with no child leaves nothing
		// selected.
		if (position != -1) {
			clearSelection();
			selectedView = getChildAt(position);
			if (selectedView != null) {
				selectedView.setSelected(true);
			}
		}
	}

}
