/*
 * Handles a value entered into one registration field. The success id is checked first, so zero or
 * less closes with RESULT_CANCELED whatever the value. A blank value on a field that does not
 * allow empty sends the "value not set" message and keeps the screen open.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;

import ru.calbeto.event.MessageSender;
import ru.calbeto.event.Message2;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.messages2.SingleFieldView;
import ru.calbeto.taxi.driver.fieldtype.ValueCallback;
import ru.calbeto.taxi.driver.util.FormatUtils;

class RegisterFieldTextCallback implements ValueCallback
{
	final ActivityRegister activity;
	final SingleFieldView field;

	RegisterFieldTextCallback(ActivityRegister activity, SingleFieldView field)
	{
		this.activity = activity;
		this.field = field;
	}

	@Override
	public void onValue(String value)
	{
		if (field.getSuccessId() <= 0)
		{
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
		else if (FormatUtils.isBlankString(value) && !field.isAllowEmpty())
		{
			MessageSender.send(new Message2(9, activity.getString(R.string.self_register__value__not_set)));
		}
		else
		{
			activity.showBlockingMessage("");
			// The field's prefix is put in front of the value: prefix "ab" and value "12" submit
			// "ab12".
			activity.registrationFlow.submit(field.getUid(), field.getProcess(), field.getStep(), field.getSuccessId(), field.getPrefix() + value);
		}
	}
}
