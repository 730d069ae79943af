/*
 * Click listener for the skip button that calls refreshController, which restarts the check or
 * closes the window depending on limitCount.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class RetryClickListener implements View.OnClickListener
{
   final PaymentCheckFragment fragment;

   RetryClickListener(PaymentCheckFragment paymentcheckfragment)
   {
      this.fragment = paymentcheckfragment;
   }

   @Override
   public void onClick(View view) {
      fragment.refreshController();
   }
}
