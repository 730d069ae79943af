/*
 * Sets up the message-to-Maxima screen. onCreate runs the base onCreate first, then finds the send
 * and cancel buttons and the message text, and wires each button to its listener, passing this
 * activity in. Unless DriverSettings reports a small screen, it then puts an icon on each button
 * through a DrawableResolver. The current orientation is stored in a field before the icons are
 * applied.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.DrawableResolver;
import ru.calbeto.taxi.driver.ui.IndexResolver;
import ru.calbeto.taxi.driver.ui.controls.ImgButton;

public class ActivitySendMessageToMaxima extends ActivityBase {
	View sendButton;
	View cancelButton;
	TextView messageView;
	protected int orientation = Configuration.ORIENTATION_PORTRAIT;
	IndexResolver drawableSource;

	@Override
	protected int getLayoutResId() {
		return R.layout.message_to_maxima;
	}

	@Override
	protected String getMainTitleText() {
		return getString(R.string.message_to_maxima);
	}

	@Override
	protected String getCommonTitleText() {
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the portrait default with the orientation of the current configuration before
		// applyIcon receives it.
		orientation = getResources().getConfiguration().orientation;
		drawableSource = new DrawableResolver(this);

		sendButton = findViewById(R.id.id_smm_btn_send);
		cancelButton = findViewById(R.id.id_smm_btn_cancel);
		messageView = (TextView) findViewById(R.id.id_smm_message);

		cancelButton.setOnClickListener(new SendMessageCancelListener(this));
		sendButton.setOnClickListener(new SendMessageConfirmListener(this));

		// On small screens the buttons get no icons. The listeners are attached above this check,
		// so both buttons still respond.
		if (DriverSettings.getInstance().isSmallScreen(this)) {
			return;
		}
		applyIcon(sendButton, 37, orientation);
		applyIcon(cancelButton, 7, orientation);
	}

	/**
	 * Sets an icon only when id is non-zero and holder is an ImgButton; any other view is left as
	 * it is. Without a resolver the drawable index is 0, otherwise it is whatever the resolver
	 * maps id to.
	 */
	private void applyIcon(View holder, int id, int orientation) {
		if (id == 0) {
			return;
		}
		if (!(holder instanceof ImgButton)) {
			return;
		}
		ImgButton view = (ImgButton) holder;
		view.setDrawable(drawableSource == null ? 0 : drawableSource.toIndex(id));
	}
}
