/*
 * Base for the line-based, encrypted form requests. buildPayload writes method, process, step and
 * action lines, plus a uid line when a uid is set, then lets the subclass append its own lines
 * through appendBody. The text is encrypted with AesCipher and sent by attachBody as the "data"
 * form field in a POST to the register URL. If anything throws while building, the payload is
 * empty.
 */
package ru.calbeto.taxi.driver.request;

import okhttp3.Request;
import okhttp3.RequestBody;

import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.AesCipher;
import ru.calbeto.utils.net.api.ApiListener;
import ru.calbeto.utils.net.api.ApiRequest;
import ru.calbeto.utils.net.api.HttpRequestSpec;
import ru.calbeto.utils.net.api.RequestQueue;

public abstract class BaseRequest extends ApiRequest implements HttpRequestSpec {
    int step;
    int action;

    int process;
    String uid;

    /**
     * The uid is kept here and sent as a payload line, not handed to ApiRequest.
     */
    public BaseRequest(long id, String userId, int proc, int st, int act, ApiListener listener) {
        super(id, "", listener);
        process = proc;
        step = st;
        action = act;
        uid = userId;
    }


    @Override
    public String getUrl() {
        // before the first connection neither is known: the first of the servers typed on the login screen
        if (DriverSettings.serverHost == null || DriverSettings.productId == null)
            return String.format("http://%s/driverapi/register", android.preference.PreferenceManager.getDefaultSharedPreferences(
                    ru.calbeto.taxi.driver.app.AppAplication.appContext).getString("servers", "").split(",")[0].trim());
        // Once both values are known, productId fills the port position, giving host:productId.
        return String.format("http://%s:%s/driverapi/register", DriverSettings.serverHost, DriverSettings.productId);
    }

    @Override
    public Request.Builder attachBody(Request.Builder builder) {

        // The encrypted text passes through FormatUtils.escapeNewlines before being placed after
        // "data=".
        RequestBody body = RequestBody.create(RequestQueue.FORM_MEDIA_TYPE,
                "data=" + FormatUtils.escapeNewlines(buildPayload()));

        return builder
                .url(getUrl())
                .post(body);
    }


    protected abstract void appendBody(StringBuilder builder);

    protected abstract String getMethod();

    // Builds the "key=value" lines and returns them encrypted; empty on failure.
    String buildPayload(){

        try {

            StringBuilder builder = new StringBuilder();

            // InitRequest with uid "u1" yields
            // "method=init\nprocess=0\nstep=0\naction=0\nuid=u1\n" before encryption.
            builder.append("method=")
                    .append(getMethod())
                    .append("\n")
                    .append("process=")
                    .append(process)
                    .append("\n")
                    .append("step=")
                    .append(step)
                    .append("\n")
                    .append("action=")
                    .append(action)
                    .append("\n");

            // A blank uid omits the whole line rather than sending an empty value.
            if (!FormatUtils.isBlankString(uid)) {
                builder.append("uid=")
                        .append(uid)
                        .append("\n");
            }

            // Subclass lines always come after the fixed header lines.
            appendBody(builder);

            // The two fixed strings are passed to encrypt as they are.
            return AesCipher.getInstance().encrypt(builder.toString(),
                    "/RapvZG/YtQ51fyUn1d8RAD7EAwPO6MWxaiLc1UmPPFw9eRHRdjUsucvz",
                    "jqUNvCMSmvdeLasTeQX6jUMG5YdHPP0Ylr5Aj6ZS1Q4XVea9DF9ourErnLfX/Oz/ZN68msKfG4");

        } catch (Exception e) {
            AppLog.logException(e);
            return "";
        }
    }


}
