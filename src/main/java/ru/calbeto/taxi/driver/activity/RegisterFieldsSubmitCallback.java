/*
 * Checks a registration form before submitting it. Each disallow-empty field whose value is empty
 * adds its display name to a list, with every name after the first preceded by ",\n". If any were
 * found, a single message with the "values not filled" text and that list is sent, and nothing is
 * submitted. Otherwise a blocking message is shown, the current view is cleared, and all items are
 * submitted with the form's success id.
 */
package ru.calbeto.taxi.driver.activity;

import java.util.Vector;

import ru.calbeto.event.MessageSender;
import ru.calbeto.event.Message2;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.messages2.FieldsListView;
import ru.calbeto.taxi.driver.messages2.FormField;
import ru.calbeto.taxi.driver.messages2.RegistrationView;
import ru.calbeto.taxi.driver.fieldtype.ItemsCallback;
import ru.calbeto.taxi.driver.util.FormatUtils;

class RegisterFieldsSubmitCallback implements ItemsCallback
{
	final ActivityRegister activity;
	final FieldsListView form;

	RegisterFieldsSubmitCallback(ActivityRegister activity, FieldsListView form)
	{
		this.activity = activity;
		this.form = form;
	}

	@Override
	public void onItems(Vector items)
	{
		StringBuilder builder = new StringBuilder();
		boolean has = false;
		for (Object object : items)
		{
			if (((FormField) object).isDisallowEmpty() && FormatUtils.isEmptyString(((FormField) object).getValue()))
			{
				if (has)
				{
					builder.append(",\n");
				}
				else
				{
					builder.append('\0');
					has = true;
				}
				builder.append(((FormField) object).getDisplayName());
			}
		}
		if (has)
		{
			MessageSender.send(new Message2(9, activity.getString(R.string.self_register__values__not_filled) + builder.toString()));
		}
		else
		{
			activity.showBlockingMessage("");
			// An empty items Vector finds no missing fields, so it reaches this branch and is
			// submitted.
			activity.registrationFlow.showView((RegistrationView) null);
			activity.registrationFlow.submit(form.getUid(), form.getProcess(), form.getStep(), form.getSuccessId(), items);
		}
	}
}
