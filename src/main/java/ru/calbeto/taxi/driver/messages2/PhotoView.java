/*
 * Describes a photo-capture registration screen. parseInfo copies id, hint, the gallery flag and
 * the size values from the info object, leaving missing numbers at 0 and gallery false. The Bitmap
 * does not come from JSON; it is attached afterwards through setImage and read back with getImage.
 */
package ru.calbeto.taxi.driver.messages2;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhotoView extends RegistrationView {
    public String id;
    public String hint;
    public boolean gallery;
    int imgSize;
    int sizeW;
    int sizeH;
    Bitmap image;


    protected PhotoView(JSONObject data) throws JSONException {
        super(ViewType.photo, data);
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    @Override
    protected void parseInfo(JSONObject info) throws JSONException {
        if (info.has("gallery")) {
            gallery = info.getBoolean("gallery");
        }

        // Missing id and hint become empty strings, never null.
        id = info.has("id") ? info.getString("id") : "";
        hint = info.has("hint") ? info.getString("hint") : "";

        if (info.has("gallery")) {
            gallery = info.getBoolean("gallery");
        }

        if (info.has("img_size")) {
            imgSize = info.getInt("img_size");
        }

        if (info.has("size_w")) {
            sizeW = info.getInt("size_w");
        }

        if (info.has("size_h")) {
            sizeH = info.getInt("size_h");
        }
    }

    public String getId() {
        return id;
    }

    public String getHint() {
        return hint;
    }

    public boolean isGallery() {
        return gallery;
    }

    public int getImgSize() {
        return imgSize;
    }

    public int getSizeW() {
        return sizeW;
    }

    public int getSizeH() {
        return sizeH;
    }

    public Bitmap getImage() {
        return image;
    }
}
