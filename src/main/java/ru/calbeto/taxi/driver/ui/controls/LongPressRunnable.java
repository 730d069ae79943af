/*
 * Works only through GridCellsView's own fields and methods, and keeps no state except the view.
 */
package ru.calbeto.taxi.driver.ui.controls;

/**
 * Posted on touch down; when it runs while the touch may still become a click, the cell under the
 * down point gets a long click and the later up no longer counts as a click.
 */
class LongPressRunnable implements Runnable {

	final GridCellsView view;

	LongPressRunnable(GridCellsView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (view.touchState == 1) {
			int index = view.indexAt(view.touchDownX, view.touchDownY);
			// indexAt returns -1 when the point is on no cell; even then, the selection is cleared
			// and the state is reset.
			if (index != -1) {
				view.dispatchItemLongClick(index);
			}
			view.clearSelection();
			view.touchState = 0;
		}
	}
}
