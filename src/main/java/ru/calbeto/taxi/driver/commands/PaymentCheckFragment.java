/*
 * Shows the progress and result of an online receipt check and lets the driver skip or finish it.
 * Messages 72, 73 and 74 write a status code, comment, result and QR image bytes into the shared
 * MessageView, and applyScreen then maps that state onto the text, button label, button listener
 * and image. The free button is switched between RetryClickListener and CheckClickListener, which
 * call back into refreshController or startController. Those methods either restart the check or
 * close the window, depending on DriverSettings.limitCount.
 */
package ru.calbeto.taxi.driver.commands;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.event.Message2;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.app.ItemCallback;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.ui.DispatchListener;
import ru.calbeto.taxi.driver.ui.MessageView;
import ru.calbeto.taxi.driver.ui.ResultCode;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

public final class PaymentCheckFragment extends CommandScreen {

   Handler handler;
   Context context;
   TextView textView;
   TextView buttonTextView;
   ImageView qrCodeView;
   View rootView;
      
   /**
    * The last status code handled by handleMessage is kept in orderId. Case 73 is the only one
    * that passes image bytes, and any code outside 72 to 74 shows the in-process text with the
    * skip button.
    */
   private void applyScreen( MessageView dataSource ){
      switch( dataSource.orderId){
      
      case 72:
         applyStatus( dataSource.result, dataSource.comment, null );
         break;
      case 73:
         applyStatus( dataSource.result, dataSource.comment, dataSource.imageData );
         break;
      case 74:
         applyStatus( dataSource.result, dataSource.comment, null );
         break;
      default:
         applyStatus( ResultCode.Skip, getString( R.string.online_check__in_process ), null );
         break;
      }
   }
   
   /**
    * Result codes other than Skip and OK leave the button label and listener unchanged, but the
    * comment still replaces the text. Label and listener updates are skipped while views are null;
    * unlike them, qrCodeView is used without a null check whenever bytes are given.
    */
   private void applyStatus( ResultCode resultCode, String comment, byte[] printInfo ){
      switch( resultCode ){
         case Skip:
            
            if( this.buttonTextView != null )
               this.buttonTextView.setText( R.string.online_check__skip__btn);
            if( this.freeButton != null  )
               this.freeButton.setOnClickListener(skipClickListener);
         break;
         case OK:
            if( this.buttonTextView != null )
               this.buttonTextView.setText( R.string.online_check__ready__btn );
            if( this.freeButton != null )
               this.freeButton.setOnClickListener(okClickListener);
         break;
      }
      if( this.textView != null )
         this.textView.setText( comment );
      
      if( printInfo != null){
         // decodeByteArray returns null for bytes it cannot decode, and that null is passed
         // straight to the image view.
         Bitmap bitmap = BitmapFactory.decodeByteArray( printInfo, 0, printInfo.length);
         qrCodeView.setImageBitmap(bitmap);
      }
   }
   

   public PaymentCheckFragment(MessageView dataSource, LogListener logSource, ItemCallback itemCallback, DispatchListener dispatchListener)
   {
      super(dataSource, logSource, itemCallback, dispatchListener);
   }
   
   View freeButton;
   /**
    * Both listeners are created with the fragment, so either can be attached by applyStatus as
    * soon as the free button exists.
    */
   View.OnClickListener skipClickListener = new RetryClickListener(this);
   View.OnClickListener okClickListener = new CheckClickListener(this);

   /**
    * With limitCount 2 the check is started again; otherwise the window for this data source is
    * closed through the service. Exceptions are shown with ErrorReporter against the host activity
    * and not rethrown, so a failure leaves the screen open.
    */
   final void refreshController()
   {
      try
      {
         if( DriverSettings.limitCount == 2 )
         {
            startController();
         } 
         else{
            ServiceProxy.getInstance().closeWindow(dataSource);
         }
      } catch (Exception e1) {
         ErrorReporter.showError( this.getActivity(), e1 );
      }
   }
   
   /**
    * Asks the service to begin a new online check. Errors are reported the same way as in
    * refreshController.
    */
   final void startController() {
      try {
         ServiceProxy.getInstance().startOnlineCheck();
      } catch (Exception e1) {
         ErrorReporter.showError( this.getActivity(), e1 );
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
      AppLog.logDebug("Fragment_PaymentCheck: onCreateView()");
      
      handler = new Handler( );
      rootView = inflater.inflate(R.layout.payment_check_info, container, false);

      this.context = getActivity();

      // Views are bound and the free button is found before applyScreen, so the first status drawn
      // can already set the button label and listener.
      bindViews(rootView);
      
      freeButton = rootView.findViewById(R.id.btn__i_free);
      
      MessageView dataSource2 = (MessageView)dataSource;
      applyScreen( dataSource2 );
      return rootView;
   }

   /**
    * Message 72 sets Skip with the payload as the comment, and 73 sets OK with the ready text and
    * the payload as image bytes. Message 74 changes only the code and, when the payload is a
    * String, the comment, so the previous result and image are kept. Handled messages redraw the
    * screen and return true; other commands go to the base class without a redraw.
    */
   @Override
   public boolean handleMessage(Message2 message){
      
      switch( message.command )
      {
      case 72:         
         ((MessageView)dataSource).orderId = 72;
         ((MessageView)dataSource).result = ResultCode.Skip;
         ((MessageView)dataSource).comment = (String)message.payload;
         break;
      case 73:
         ((MessageView)dataSource).orderId = 73;
         ((MessageView)dataSource).comment = getText(R.string.online_check__ready).toString();
         ((MessageView)dataSource).result = ResultCode.OK;
         ((MessageView)dataSource).imageData = (byte[]) message.payload;
         break;
      case 74:
         ((MessageView)dataSource).orderId = 74;
         
         if( message.payload != null && message.payload instanceof String )
            ((MessageView)dataSource).comment = (String) message.payload;
         break;
         default:
                  return super.handleMessage( message );
      }
      
      MessageView dataSource2 = (MessageView) dataSource;
      applyScreen( dataSource2 );
      return true;
   }

   @Override
   protected void bindViews(View v)
   {
      this.commandBar = (LinearLayout) v.findViewById(R.id.cl_ll_buttons);
      this.textView = (TextView)v.findViewById(R.id.text);
      this.buttonTextView = (TextView)v.findViewById(R.id.btn_text);
      this.qrCodeView = (ImageView)v.findViewById(R.id.qrcode);
      // The in-process text is set before super.bindViews, so the screen has text even before any
      // status is applied.
      this.textView.setText(R.string.online_check__in_process);
      
      super.bindViews(v);
   }

   /**
    * Both finders return null, so the base class gets no first or second command button. This
    * screen's button is freeButton, which applyStatus wires.
    */
   @Override
   protected View findFirstButton(View v)
   {
      return null;
   }

   @Override
   protected View findSecondButton(View v)
   {
      return null;
   }

}
