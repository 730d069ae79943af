/*
 * Drives a server-led registration flow: startRegistration sends an InitRequest, the submit
 * overloads send the user's answers, and each reply returns through onResponse or onError. A reply
 * is decrypted and checked, and may carry a new screen, a candidate uid kept in preferences, an
 * order to start or cancel a RepeatRequest, or a cancel or completion signal. Screens reach the UI
 * as message 52, a failed start or a cancellation as message 56, and completion as a LoginMessage.
 * busy is raised before each request and lowered when a reply arrives.
 */
package ru.calbeto.taxi.driver.messages2;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.util.Vector;

import org.json.JSONObject;

import ru.calbeto.messaging.TaskScheduler;
import ru.calbeto.event.LoginMessage;
import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.app.AppAplication;
import ru.calbeto.taxi.driver.request.InitRequest;
import ru.calbeto.taxi.driver.request.MultiValuesRequest;
import ru.calbeto.taxi.driver.request.PhotoRequest;
import ru.calbeto.taxi.driver.request.SingleValueRequest;
import ru.calbeto.taxi.driver.request.TextActionRequest;
import ru.calbeto.taxi.driver.util.AesCipher;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.net.api.ApiListener;
import ru.calbeto.utils.net.api.ApiRequest;
import ru.calbeto.utils.net.api.AppContextHolder;
import ru.calbeto.utils.net.api.JsonUtils;
import ru.calbeto.utils.net.api.RequestQueue;

public final class RegistrationController implements ApiListener {

    /**
     * Id of the InitRequest; onError compares against it to tell a failed start from other
     * failures.
     */
    long requestId;
    long lastRequestId;
    RegistrationState state;
    /**
     * Last screen parsed from a reply; showView() sends this one, not currentView.
     */
    RegistrationView view;
    private boolean busy;
    /**
     * Static, so shared by all instances, and set only by showView(RegistrationView), separately
     * from view.
     */
    static RegistrationView currentView;
    private boolean finished;
    /**
     * At most one pending repeat task; scheduleRepeat keeps or replaces it, and completion cancels
     * and clears it.
     */
    RepeatRequest repeatRequest;

    public RegistrationController() {
        busy = false;
        finished = false;
        requestId = 0;
        lastRequestId = 0;
        state = RegistrationState.None;
    }

    private RegistrationView parseView(JSONObject data) {
        RegistrationView view = RegistrationView.fromJson(data);
        return view;
    }

    /**
     * An unfinished task with the same rtype, uid and command is kept, so a repeated server order
     * does not queue a second one; otherwise the old task is cancelled and a new one scheduled.
     */
    private void scheduleRepeat(int proccess, int step, String rtype, String uid, String command, boolean execute, int interval) {
        if (repeatRequest != null) {
            if (repeatRequest.canReplace(rtype, uid, command)) {
                return;
            } else {
                repeatRequest.cancel();
            }
        }

        repeatRequest = new RepeatRequest(this, proccess, step, rtype, uid, command, interval);
        TaskScheduler.getInstance().schedule(repeatRequest);
    }

    private void showMessage(String text) {
        MessageSender.send(new Message2(9, text));
    }

    /**
     * Cancels only on a case-insensitive match of uid and command; any other pending task keeps
     * running.
     */
    private void cancelRepeat(String uid, String command) {
        if (repeatRequest != null) {
            if (repeatRequest.matchesRequest(uid, command)) {
                repeatRequest.cancel();
            }
        }
    }

    public void submit(String value, int process, int step, int complectId) {
        TextActionRequest request = new TextActionRequest(AppContextHolder.nextId(), this, value, process, step, complectId);
        setBusy(true);
        RequestQueue.enqueue(request);
    }

    public void submit(String id, int process, int step, int complectId, Bitmap image) {
        PhotoRequest request = new PhotoRequest(AppContextHolder.nextId(), id, process, step, complectId, image, this);
        setBusy(true);
        RequestQueue.enqueue(request);
    }

    public void submit(String id, int process, int step, int complectId, String value) {
        // Storing the value in the single-field view means a redisplay after an error shows what
        // was entered.
        if (view instanceof SingleFieldView)
            ((SingleFieldView) view).value = value;

        SingleValueRequest request = new SingleValueRequest(AppContextHolder.nextId(), this, id, process, step, complectId, value);
        setBusy(true);
        RequestQueue.enqueue(request);
    }

    public void submit(String id, int process, int step, int complectId, Vector fields) {
        MultiValuesRequest request = new MultiValuesRequest(AppContextHolder.nextId(), this, id, process, step, complectId, fields);
        setBusy(true);
        RequestQueue.enqueue(request);
    }

    public void showView(RegistrationView view) {
        currentView = view;
    }

    @Override
    public void onResponse(ApiRequest request) {
        try {
            // A failed decryption or parse lands in the catch block and is handled as an error for
            // this request.
            String decrypted = AesCipher.getInstance().decrypt(request.getBody(),
                    "/RapvZG/YtQ51fyUn1d8RAD7EAwPO6MWxaiLc1UmPPFw9eRHRdjUsucvz",
                    "jqUNvCMSmvdeLasTeQX6jUMG5YdHPP0Ylr5Aj6ZS1Q4XVea9DF9ourErnLfX/Oz/ZN68msKfG4");

            // A reply marked not ok becomes an exception, so it takes the onError path with the
            // server's error text.
            if (!JsonUtils.isOk(decrypted)) {
                throw new Exception(JsonUtils.getError(decrypted));
            }

            // Releasing the task's sending flag once its own request is answered lets the next
            // tick send again; a one-shot task is marked sent.
            if (repeatRequest != null) {
                if (request.getId() == repeatRequest.getRequestId()) {
                    repeatRequest.reset();
                }
            }

            setBusy(false);
            JSONObject rootObject = JsonUtils.parse(decrypted);
            JSONObject data = rootObject.getJSONObject("data");
            boolean showView = false;
            if (data != null) {
                RegistrationView view = null;

                if (data.has("view_type")) {
                    view = parseView(data);
                    // An unknown or malformed view type gives null and leaves the previous view in
                    // place.
                    if (view != null) {
                        this.view = view;
                        showView = true;
                    }
                }

                if (data.has("candidat_info")) {
                    JSONObject candidatInfo = data.getJSONObject("candidat_info");
                    if (candidatInfo.has("uid")) {
                        String uid = candidatInfo.getString("uid");
                        // The stored uid is read back by startRegistration and sent with the next
                        // InitRequest.
                        if (!FormatUtils.isEmptyString(uid)) {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppAplication.appContext);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("sr_uid", uid);
                            editor.commit();
                        }
                    }
                }

                if (data.has("repeat_request")) {
                    JSONObject requestInfo = data.getJSONObject("repeat_request");
                    String uid = requestInfo.getString("uid");
                    String command = requestInfo.getString("command");
                    boolean cancel = false;
                    if (requestInfo.has("cancel")) {
                        cancel = requestInfo.getBoolean("cancel");
                    }

                    // A cancel order removes a matching task. Otherwise interval is read only for
                    // rtype periodical and stays -1 for any other type.
                    if (cancel) {
                        cancelRepeat(uid, command);
                    } else {
                        int process = requestInfo.getInt("process");
                        int step = requestInfo.getInt("step");
                        boolean execute = requestInfo.getBoolean("is_repeat");

                        String type = requestInfo.getString("rtype");
                        boolean repeat = (type != null) && type.equalsIgnoreCase("periodical");
                        int interval = -1;

                        if (repeat) {
                            interval = requestInfo.getInt("interval");
                        }

                        scheduleRepeat(process, step, type, uid, command, execute, interval);
                    }
                }

                // A cancellation returns before any new view is shown.
                if (data.has("reg_canceled")) {
                    if (data.getBoolean("reg_canceled")) {
                        finished = true;
                        MessageSender.send(new Message2(56));
                        return;
                    }
                }

                // Checked after the repeat orders, so a reply carrying both first schedules a task
                // and then cancels it here.
                if (data.has("reg_complited")) {
                    state = RegistrationState.Complited;
                    finished = true;

                    JSONObject compliteInfo = data.getJSONObject("reg_complited");
                    String login = compliteInfo.getString("login");
                    String password = compliteInfo.getString("password");

                    MessageSender.send(new LoginMessage(login, password));

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppAplication.appContext);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("login", login);
                    editor.putString("password", password);
                    editor.commit();

                    if (repeatRequest != null) {
                        repeatRequest.cancel();
                        repeatRequest = null;
                    }

                    return;
                }
            }
            if (showView) {
                showView();
            }
        } catch (Exception E) {
            AppLog.logException(E);
            onError(request, E.getMessage());
        }
    }

    @Override
    public void onError(ApiRequest request, String error) {
        // A failed repeat request still releases the task's sending flag, so a periodic task tries
        // again on its next tick.
        if (repeatRequest != null) {
            if (request.getId() == repeatRequest.getRequestId()) {
                repeatRequest.reset();
            }
        }
        // A failed start ends the flow with message 56 and leaves busy set; any other failure
        // lowers busy, shows the error as message 9 and resends the last view.
        if (request.getId() == requestId) {
            showMessage(error);
            MessageSender.send(new Message2(56));
        } else {
            // The comparison result is not used
            int result;
            result = (request.getId() < lastRequestId) ? -1 : ((request.getId() == lastRequestId) ? 0 : 1);
            setBusy(false);
            showMessage(error);
            showView();
        }
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Puts back the Init state and clears finished, the two conditions canStart checks; a pending
     * repeat task is left untouched.
     */
    public void reset() {
        state = RegistrationState.Init;
        view = null;
        finished = false;
    }

    /**
     * Sets finished, so canStart stays false until reset is called.
     */
    public void abort() {
        state = RegistrationState.None;
        view = null;
        this.finished = true;
    }

    public RegistrationView getCurrentView() {
        return currentView;
    }

    public boolean canStart() {
        return (state == RegistrationState.Init) && (!finished);
    }

    public void startRegistration() {
        state = RegistrationState.Init;
        setBusy(true);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppAplication.appContext);
        // Falls back to an empty uid when none has been stored yet.
        String uid = preferences.getString("sr_uid", "");

        // The id is kept so that onError can recognise a failure of this request.
        requestId = AppContextHolder.nextId();
        InitRequest request = new InitRequest(requestId, uid, this);
        RequestQueue.enqueue(request);
    }

    /**
     * Sends the last parsed view, which is null after reset or abort until a new one arrives.
     */
    public void showView() {
        MessageSender.send(new Message2(52, view));
    }

    public boolean isBusy() {
        return busy;
    }
}
