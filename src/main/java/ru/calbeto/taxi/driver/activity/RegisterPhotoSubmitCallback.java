/*
 * Handles a photo result. A success id of zero or less closes with RESULT_CANCELED. A null image
 * sends the "no photo" message and keeps the screen open; otherwise the image is submitted.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;

import ru.calbeto.event.MessageSender;
import ru.calbeto.event.Message2;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.messages2.PhotoView;
import ru.calbeto.taxi.driver.fieldtype.ResultCallback;

class RegisterPhotoSubmitCallback implements ResultCallback
{
	final ActivityRegister activity;
	final PhotoView info;

	RegisterPhotoSubmitCallback(ActivityRegister activity, PhotoView info)
	{
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onResult(PhotoView view)
	{
		if (view.getSuccessId() <= 0)
		{
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
		else if (view.getImage() == null)
		{
			MessageSender.send(new Message2(9, activity.getString(R.string.self_register__photo__no_photo)));
		}
		else
		{
			activity.showBlockingMessage("");
			// The uid, process and step come from info, captured at construction; the success id
			// and image come from the returned view.
			activity.registrationFlow.submit(info.getUid(), info.getProcess(), info.getStep(), view.getSuccessId(), view.getImage());
		}
	}
}
