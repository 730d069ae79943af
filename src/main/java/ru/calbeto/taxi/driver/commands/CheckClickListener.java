/*
 * Click listener for the payment-check ready button: when DriverSettings.limitCount is 2 it
 * restarts the online check through the fragment, otherwise it calls refreshController.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

import ru.calbeto.taxi.driver.DriverSettings;

class CheckClickListener implements View.OnClickListener
{
   final PaymentCheckFragment fragment;

   CheckClickListener(PaymentCheckFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      if( DriverSettings.limitCount == 2 ){
         fragment.startController();
      }
      else{
         fragment.refreshController();
      }
   }
}
