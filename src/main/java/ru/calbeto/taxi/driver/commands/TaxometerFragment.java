/*
 * Shows a running taxi meter: the tariff name, its distance, time and idle rates, the trip
 * distance, time and idle time, the cost and the satellite state. All of it is read from the
 * tariff record that ServiceProxy returns on each refresh. startController does the whole redraw;
 * it runs when bindViews has filled the view fields and again on messages 31 to 35. handleCommand
 * adds a confirmation dialog for completing the order and handles entering and leaving a client
 * stop, passing any other command to the base CommandScreen. A change of tariff title is posted as
 * message 160.
 */
package ru.calbeto.taxi.driver.commands;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.location.GpsListener;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.app.ItemCallback;
import ru.calbeto.taxi.driver.app.fare.TariffRecord;
import ru.calbeto.taxi.driver.app.taxometer.TaxometerController;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.ui.DispatchListener;
import ru.calbeto.taxi.driver.ui.OptionsGroup;
import ru.calbeto.taxi.driver.ui.TaxometerView;
import ru.calbeto.taxi.driver.ui.controls.TaxometerCallbacks;
import ru.calbeto.taxi.driver.util.AlertDialogs;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.MathUtils;
import ru.calbeto.taxi.driver.util.SettingsProvider;

public class TaxometerFragment extends CommandScreen implements TaxometerCallbacks {

   /**
    * Last tariff title that was posted as message 160. It starts empty, so the first refresh that
    * has a non-empty title posts it.
    */
   String lastTariffName = "";
   SettingsProvider settingsProvider;
   public TaxometerFragment(TaxometerView dataSource, LogListener logSource,
                            SettingsProvider settingsProvider, ItemCallback itemCallback, DispatchListener dispatchListener)
   {
      super(dataSource, logSource, itemCallback, dispatchListener);
    	// bindScreen runs in the constructor, so taxometerScreen and settingsProvider are set
    	// before onCreateView can trigger the first redraw.
    	bindScreen(dataSource, settingsProvider, itemCallback, dispatchListener);
   }

   ImageView satellitesIcon;
   ImageView calcByTimeIcon;
   TextView intervalTypeView;
   TextView satellitesView;
   TextView costView;
   TextView pathInfoView;
   TextView tariffPrefixView;
   TextView tariffNameView;
   TextView distanceView;
   TextView timeView;
   TextView timePrefixView;
   TextView idlePrefixView;
   TextView idleView;
   
   
   TaxometerView taxometerScreen;
   View rootView;
   Activity activity;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
      AppLog.logDebug("FragmentTaxometerNew: onCreateView()");
      rootView = inflater.inflate(R.layout.taxometer, container, false);
      activity = getActivity();
      bindViews(rootView);
      return rootView;
   }
   
   
   
   /**
    * Codes 1 and 2 share the going text and 3 gives the idle text. Codes 4 and 5 come from
    * ResourceStore strings 154 and 156. Any other code gives a dash, including 0, which
    * startController uses when the tariff has no type.
    */
   public String getIntervalText(Context context,
         byte code)
   {
      switch(code)
      {
         case 1: 
            return context.getString(R.string.taxometer_going);
         case 2: 
            return context.getString(R.string.taxometer_going);
         case 3: 
            return context.getString(R.string.taxometer_idle);
         case 4:
            return ResourceStore.getString(context, (short) 154 );
         case 5:
            return ResourceStore.getString(context, (short) 156 );
         
            default:
               return "-";
      }
   }

   /**
    * The first double is the rate and the last int is the free amount. For example, a free amount
    * of 2 and a step of 5 give "первые 2<measure> - бесплатно, далее <rate><currency>/5<measure>".
    * A step of 1 drops the number, giving "<rate><currency>/<measure>". The measure string is
    * appended directly after each number with no space.
    */
   String formatPriceText(String currencyString,
         String measureString, double freePeriod, int freePeriodCost,
         int freePeriodMeasure) {
      
      // A zero rate yields an empty string, which callers test with isEmptyString to blank the
      // matching prefix label.
      if(freePeriod == 0)
         return "";
      
      StringBuilder s = new StringBuilder();
      
      // The free-part wording is added only for a non-zero free amount, so idle prices, which pass
      // 0, never have it.
      if(freePeriodMeasure != 0){
         s.append("первые");
         s.append(" ");
         s.append(freePeriodMeasure);
         s.append(measureString);
         s.append(" ");
         s.append("-");
         s.append(" ");
         s.append("бесплатно, далее ");
      }
            
      s.append(FormatUtils.formatTrimmed(freePeriod, 2));
      s.append(currencyString);
      if(freePeriodCost == 1)
         s.append("/");
      else
         s.append("/").append(freePeriodCost);
      s.append(measureString);
      
      return s.toString();
   }

   @Override
   public void onStateChanged(byte paramByte, int paramInt) {
   }
   
   /**
    * Hands the data source to the base initialize and keeps it typed as TaxometerView.
    * startController reads the tariff label from that view and handleCommand reads the mode codes
    * from it.
    */
   public void bindScreen(OptionsGroup dataSource,
         SettingsProvider settings, ItemCallback itemCallback, DispatchListener dispatchListener) {
      super.initialize(dataSource, itemCallback, dispatchListener);
      this.taxometerScreen = (TaxometerView) dataSource;
      settingsProvider = settings;
   }
   
   /**
    * Commands 31 to 35 each trigger a full redraw and are consumed here; any other command goes to
    * the base handler.
    */
   @Override
   public boolean handleMessage(Message2 message){
      
      switch( message.command )
      {
         
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
         startController();
         return true;
      }
      return super.handleMessage( message );
   }

   void startController() {
      try {         
         if( DefaultValues.isDisabled() ){
            AppLog.logInfo("Taxometer: обновляем содержимое окна");
         }
         
         // A redraw is skipped while the fragment is detached or has no activity, and before
         // onCreateView has stored activity and rootView. It is also skipped while the inherited
         // refreshPending flag is set.
         if( this.isDetached() )
            return;

         if( this.getActivity() == null )
            return;

         if( this.activity == null )
            return;
         if( this.rootView == null )
            return;
         
         if( refreshPending )
            return;
         
         //Тариф
         String currencyString = getString( R.string.currency_char );
         
         tariffPrefixView.setText( "Тариф: ");
         tariffNameView.setText( taxometerScreen.label6 );

         // The missing-satellites icon is hidden only while GpsListener reports a good signal.
         if( ru.calbeto.location.GpsListener.getInstance().hasGoodSignal() ){
            satellitesIcon.setVisibility(View.GONE);
         }
         else{
            satellitesIcon.setVisibility(View.VISIBLE);
         }

         TariffRecord tariffState = ServiceProxy.getInstance().getTvvInfo();
         
         // The title is compared without regard to case, so a change only in letter case posts no
         // message.
         if( !lastTariffName.equalsIgnoreCase( tariffState.title) ){
            MessageSender.send( new Message2( 160, tariffState.title ) );
            lastTariffName = tariffState.title;
         }
         
         // A null tariff type gives interval type 0, which hides the by-time icon and makes
         // getIntervalText show a dash.
         byte intervalType = tariffState.type != null ? tariffState.type.getKind() : 0;
         if( tariffState.type != null && intervalType == 1 ){
            calcByTimeIcon.setVisibility(View.VISIBLE);
         }
         else{
            calcByTimeIcon.setVisibility(View.GONE);
         }

         // Code 1 shows only the distance rate and code 2 only the time rate. Code 0 shows both,
         // labelling the time rate as the price in traffic. Any other code leaves these three
         // views with their previous text.
         if( tariffState.code == 1 ){
            timePrefixView.setText("");
            timeView.setText("");
            distanceView.setText( formatPriceText(currencyString, 
                  ResourceStore.getString(activity, (short) 68), 
                  tariffState.zone.getDistanceRate(), tariffState.zone.distanceStep, tariffState.zone.freeDistance) );
         }
         else if( tariffState.code == 2 ){
            distanceView.setText("");
            timePrefixView.setText("");
            timeView.setText( formatPriceText(currencyString, 
                  ResourceStore.getString(activity, (short) 80), 
                  tariffState.zone.getTimeRate(), tariffState.zone.timeStep, tariffState.zone.freeTime) );
         }
         else if( tariffState.code == 0 ){
            distanceView.setText( formatPriceText(currencyString, 
                  ResourceStore.getString(activity, (short) 68), 
                  tariffState.zone.getDistanceRate(), tariffState.zone.distanceStep, tariffState.zone.freeDistance) );
            String inJam = formatPriceText(currencyString, 
                  ResourceStore.getString(activity, (short) 80), 
                  tariffState.zone.getTimeRate(), tariffState.zone.timeStep, tariffState.zone.freeTime);
            // When the time rate is zero the text is empty, so the prefix is cleared too and no
            // bare label is left.
            if( FormatUtils.isEmptyString(inJam))
               timePrefixView.setText( "");
            else 
               timePrefixView.setText( "В пробке: ");
            timeView.setText( inJam );
         }
         
         // Idle pricing is shown only for a non-zero idle rate and is passed a free amount of 0;
         // otherwise both idle views are cleared.
         if( !MathUtils.isZero(tariffState.zone.getIdleRate()) ){
            String stop = formatPriceText(currencyString, 
                  ResourceStore.getString(activity, (short) 80), 
                  tariffState.zone.getIdleRate(), tariffState.zone.idleStep, 0);
            if( FormatUtils.isEmptyString( stop ) )
               idlePrefixView.setText( "");
            else
               idlePrefixView.setText( "Остановка: ");
            idleView.setText(stop);
         }
         else{
            idlePrefixView.setText( "");
            idleView.setText("");
         }
         //Тип
         intervalTypeView.setText( ""+ getIntervalText(activity, intervalType).toUpperCase() );
         
         // appendPart records whether something was already written, so separators go only between
         // parts. For example, distance, time 12 and idle time 4 give "<distance><68> + 12<80>,
         // остановка: 4<80>", while idle time alone gives just "остановка: 4<80>".
         boolean appendPart = false;
         
         StringBuilder pathInfoBuilder = new StringBuilder();
         if( !MathUtils.isZero(tariffState.distanceTotal) ){
            pathInfoBuilder.append( FormatUtils.formatNumber( tariffState.distanceTotal, 3) );
            pathInfoBuilder.append(  ResourceStore.getString(activity, (short) 68));
            appendPart = true;
         }
         if( tariffState.time != 0 ){
            if(appendPart){
               pathInfoBuilder.append(" ").append("+").append(" ");
            }
            pathInfoBuilder.append(tariffState.time);
            pathInfoBuilder.append(  ResourceStore.getString(activity, (short) 80) );
            appendPart = true;
         }
         if( tariffState.idleTime != 0 ){
            if(appendPart)
               pathInfoBuilder.append(',').append(" ");
            appendPart = true;
            pathInfoBuilder.append("остановка: ");
            pathInfoBuilder.append(tariffState.idleTime);
            pathInfoBuilder.append(ResourceStore.getString(activity, (short) 80));
         }
         
         pathInfoView.setText( pathInfoBuilder.toString() );
         // The number of decimal places for the cost is derived from costStep by
         // MathUtils.toDigits, and the currency sign follows the number.
         costView.setText(       
               FormatUtils.formatFixed(tariffState.cost, MathUtils.toDigits(tariffState.costStep), false)
               + currencyString );

         satellitesView.setText(""+GpsListener.getSatelliteCount() );

         // Asks for a new layout pass, since the texts set above can change the size of the views.
         rootView.requestLayout();
         
      } catch (Exception e) {
         // Any exception during a redraw is reported and not rethrown, so the views keep whatever
         // they held when it occurred.
         ErrorReporter.reportError("Ошибка при обновлении таксометра", e );
      }
   }
   
   @Override
   protected void bindViews(View v)
   {
      this.commandBar = (LinearLayout) v.findViewById( R.id.id_tx_bottom_buttons_internal );
      this.intervalTypeView = (TextView)v.findViewById( R.id.id_tx_current_interval_type );
      this.satellitesView = (TextView)v.findViewById( R.id.id_tx_satellites );
      this.costView = (TextView)v.findViewById( R.id.id_tx_current_cost );
      this.pathInfoView = (TextView)v.findViewById( R.id.id_tx_path_info_value );
      this.tariffPrefixView = (TextView)v.findViewById( R.id.id_tx_pricing_rules_tariff_prefix );
      this.tariffNameView = (TextView)v.findViewById( R.id.id_tx_pricing_rules_tariff_name );
      this.calcByTimeIcon = (ImageView)v.findViewById( R.id.iv_calculating_by_time );
      this.satellitesIcon = (ImageView)v.findViewById( R.id.iv_missing_sattelites );
      this.distanceView = (TextView)v.findViewById( R.id.id_tx_pricing_rules_distance );
      this.timePrefixView = (TextView)v.findViewById( R.id.id_tx_pricing_rules_time_prefix );
      this.timeView = (TextView)v.findViewById( R.id.id_tx_pricing_rules_time );
      this.idlePrefixView = (TextView)v.findViewById( R.id.id_tx_pricing_rules_idle_prefix);
      this.idleView = (TextView)v.findViewById( R.id.id_tx_pricing_rules_idle );
      // The first redraw happens here, after every view field is assigned and before the base
      // class binds its buttons.
      startController();
      super.bindViews(v);
   }

   @Override
   protected View findFirstButton(View v)
   {
      return v.findViewById( R.id.ct_b_first_command );
   }

   @Override
   protected View findSecondButton(View v)
   {
      return v.findViewById( R.id.ct_b_second_command );
   }

   @Override
   public void onFlag(int flag){
      
   }

   /**
    * Code 18 asks for confirmation before completing the order, but only when canExecute
    * returns true; otherwise it falls through to the base handler. The two mode codes switch the
    * client-stop state and refresh the list and buttons without calling the base handler.
    */
   @Override
   public void handleCommand(int code, int state){
      if( code == 18 ){
         // If canExecute refuses code 18, no dialog is shown and the code falls through to the
         // base handler at the end.
         if( TaxometerController.getInstance().canExecute( 18, callHandler ) ){
            android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(activity);
            dialog.setTitle( "Завершить заказ?" );
            dialog.setNegativeButton( ResourceStore.getString(activity, (short) 191), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int whichButton) {
                  dialog.cancel();
               }
            });
            dialog.setPositiveButton( ResourceStore.getString(activity, (short) 190), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int whichButton) {
                  // The order is completed only from the positive button; the negative button and
                  // cancelling both just close the dialog.
                  ServiceProxy.getInstance().completeOrder();
                  dialog.cancel();
               }
            });
            dialog.setCancelable( true );
            android.support.v7.app.AlertDialog alert = dialog.create();
            alert.show();
            AlertDialogs.showAlertInternal(getActivity(), alert, true, true);
            return;
         }
      }
      else{
         boolean refresh = false;
         
         // Both mode codes come from the data source, and toggleMode is checked first, so if the
         // two are equal only stopWithClient runs.
         if( code == ((TaxometerView) dataSource).toggleMode ){
            ServiceProxy.getInstance().stopWithClient();            
            refresh = true;
         }
         else if( code == ((TaxometerView) dataSource).defaultMode ){
            ServiceProxy.getInstance().resumeFromClientStop();
            refresh = true;
         }
         
         // After a mode switch the list and the command buttons are refreshed so they match the
         // new stop state, and the base handler is skipped.
         if( refresh ){
            listController.onRefresh();
            this.updateButtons();
            return;
         }
      }

      super.handleCommand(code, state);
   }
}
