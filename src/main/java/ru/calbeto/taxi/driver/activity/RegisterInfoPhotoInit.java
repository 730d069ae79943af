/*
 * A PhotoItem that starts with the image already held by info. The view and both callbacks go to
 * the PhotoItem constructor, and info's image is then passed to setBitmap.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.messages2.PhotoView;
import ru.calbeto.taxi.driver.fieldtype.ActionCallback;
import ru.calbeto.taxi.driver.fieldtype.PhotoItem;
import ru.calbeto.taxi.driver.fieldtype.ResultCallback;

class RegisterInfoPhotoInit extends PhotoItem
{
	final ActivityRegister activity;
	final PhotoView info;

	RegisterInfoPhotoInit(ActivityRegister activity, PhotoView view, ResultCallback listener, ActionCallback cancelListener, PhotoView info)
	{
		super(view, listener, cancelListener);
		this.activity = activity;
		this.info = info;
		setBitmap(info.getImage());
	}
}
