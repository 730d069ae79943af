/*
 * Form item for one photo. It copies a PhotoView's texts and sizes, keeps the callbacks the photo
 * fragment's buttons invoke, and stores the image on the PhotoView itself.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.graphics.Bitmap;

import ru.calbeto.taxi.driver.messages2.PhotoView;

public class PhotoItem extends TitledItem {

    public String caption;
    public String description;
    public boolean required;
    int digits;
    ResultCallback resultListener;
    ActionCallback actionListener;
    PhotoView field;
    int minValue;
    int maxValue;

    public PhotoItem(PhotoView photo, ResultCallback result, ActionCallback action) {
        // Argument order maps id to caption, hint to description, isGallery to required, image
        // size to minValue, width to maxValue and height to digits.
        this(photo.getCancelText(), photo.getSuccessText(), photo.getId(), photo.getHint(), photo.isGallery() ,photo.getImgSize(), photo.getSizeW(), photo.getSizeH(), result, action);
        field = photo;

    }
    public PhotoItem(String title, String message, String caption,  String description, boolean required, int imgSize, int maxValue, int digits,  ResultCallback result, ActionCallback action) {
        super(title, message);
        this.caption = caption;
        this.description = description;
        this.required = required;
        resultListener = result;
        actionListener = action;
        minValue = imgSize;
        this.maxValue = maxValue;
        this.digits = digits;
    }

    /**
     * Returns null when the item was built without a PhotoView. In that case setBitmap is a no-op.
     */
    public Bitmap getBitmap() {
        return field != null ? field.getImage() : null;
    }
    public void setBitmap(Bitmap bitmap){
        if(field != null)
            field.setImage(bitmap);
    }
}
