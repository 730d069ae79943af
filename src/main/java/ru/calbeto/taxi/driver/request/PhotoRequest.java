/*
 * Sends a bitmap as a "photo" line: JPEG at quality 100, Base64-encoded and newline-escaped. A
 * null photo sends only the header lines.
 */
package ru.calbeto.taxi.driver.request;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.net.api.ApiListener;

public class PhotoRequest extends BaseRequest {

    Bitmap photo;

    public PhotoRequest(long id, String userId, int proc, int st, int act, Bitmap img, ApiListener listener) {
        super(id, userId, proc, st, act, listener);
        photo = img;
    }

    @Override
    protected void appendBody(StringBuilder builder) {
        if(photo != null){
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            builder.append("photo=")
                    .append(FormatUtils.escapeNewlines(Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)))
                    .append("\n");
        }

    }

    @Override
    protected String getMethod(){
        return "sr_photo";
    }
}
