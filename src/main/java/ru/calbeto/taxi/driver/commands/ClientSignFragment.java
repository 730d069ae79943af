/*
 * Shows a popup with a positive and a negative button for rating one client. Either click sends a
 * rating for the stored client id through ServiceProxy and then posts message 67 carrying that
 * same id. setClientSignId has to be called before the popup can be clicked, because both handlers
 * read clientSignId only at click time.
 */
package ru.calbeto.taxi.driver.commands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.service.ServiceProxy;

public class ClientSignFragment extends BaseFragment {
	
	String clientSignId;

	/**
	 * The positive button passes 100 and the negative one passes 0; the id is taken from the field
	 * as it is at that moment.
	 */
	private void submitSign(int clientRating){
      ServiceProxy.getInstance().sendWithCode( clientSignId, clientRating );
	}
	
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

      View rootView = inflater.inflate(R.layout.fragment_popup_client_sign, container, false);

      View signPositive = rootView.findViewById(R.id.sign_positive);
      signPositive.setOnClickListener( new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            submitSign(100);
            // Message 67 is posted after the rating is sent, whichever button was pressed.
            MessageSender.send( new Message2(67, clientSignId) );
         }
      } );

      View signNegative = rootView.findViewById(R.id.sign_negative);
      signNegative.setOnClickListener( new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            submitSign(0);
            MessageSender.send( new Message2(67, clientSignId) );
         }
      } );
      return rootView;
   }

	public void setClientSignId(String clientSignId) {
		this.clientSignId = clientSignId;
	}
	
}
