/*
 * Uploads a file as the raw POST body with RequestQueue.FILE_MEDIA_TYPE, not through the encrypted
 * payload. The uid goes to ApiRequest directly, and upload mode is switched on in the constructor.
 * The URL comes from ApiRequest.getUrl.
 */
package ru.calbeto.taxi.driver.request;

import java.io.File;

import okhttp3.Request;
import okhttp3.RequestBody;

import ru.calbeto.utils.net.api.ApiListener;
import ru.calbeto.utils.net.api.ApiRequest;
import ru.calbeto.utils.net.api.HttpRequestSpec;
import ru.calbeto.utils.net.api.RequestQueue;

public class UploadFileRequest extends ApiRequest implements HttpRequestSpec {

    private final String filePath;

    public UploadFileRequest(long id, String uid, ApiListener listener, File file) {
        // A File is reduced to its absolute path, and the path is opened again when the body is
        // built.
        this(id, uid, listener, file.getAbsolutePath());
    }

    public UploadFileRequest(long id, String uid, ApiListener listener, String filePath) {
        super(id, uid, listener);
        this.filePath = filePath;
        setUploadMode(true);
    }

    @Override
    public Request.Builder attachBody(Request.Builder builder) {
        RequestBody body = RequestBody.create(RequestQueue.FILE_MEDIA_TYPE,
                new File(filePath));
        return builder
                .url(getUrl())
                .post(body);
    }
}
