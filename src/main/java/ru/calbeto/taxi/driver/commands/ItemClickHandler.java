/*
 * Forwards a grid item click to AreaGridController.onCellClicked with the adapter item at the
 * clicked position cast to ListEntry, so an item of any other type throws ClassCastException.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.ui.ListEntry;

class ItemClickHandler implements AdapterView.OnItemClickListener
{
   final AreaGridController controller;

   ItemClickHandler(AreaGridController areagridcontroller)
   {
      controller = areagridcontroller;
   }

   @Override
   public void onItemClick(AdapterView adapterview, View view, int position, long id)
   {
      controller.onCellClicked((ListEntry)adapterview.getItemAtPosition(position));
   }
}
