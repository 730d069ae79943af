/*
 * Carries the lifecycle, messaging and dialog plumbing that every screen of the app shares.
 * onCreate runs the subclass hooks in a fixed order: layout, then titles, then onAfterCreate.
 * Messages arriving on uiHandler pass through handleHandlerMessage to handleServiceMessage, which
 * subclasses override and fall back on for the commands they leave. The destroyed flag, raised in
 * onDestroy, stops both message handling and new dialogs once the screen is gone, while the
 * waitingDialog and messageDialog fields keep at most one of each dialog open. Camera results and
 * permission answers leave through onActivityResult and onRequestPermissionsResult towards the
 * service.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import ru.calbeto.event.ConfigMessage;
import ru.calbeto.event.ListMessage;
import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.messaging.LogListener;
import ru.calbeto.taxi.driver.api.ApiRequest;
import ru.calbeto.taxi.driver.api.ResponseListener;
import ru.calbeto.taxi.driver.app.ItemCallback;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.BitmapSaver;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.NotificationPlayer;
import ru.calbeto.taxi.driver.util.SettingsProvider;
import ru.calbeto.taxi.driver.util.SoundManager;
import ru.calbeto.utils.net.api.AppContextHolder;

/**
 * Base of every activity: builds the layout from getLayoutResId, sets the titles, receives the
 * service messages through uiHandler, shows the waiting and message dialogs and asks for the
 * permissions that message 59 names. Subclasses register uiHandler with ServiceProxy themselves.
 */
public abstract class ActivityBase extends AppCompatActivity implements LogListener, ItemCallback, SettingsProvider {

    /**
     * Seconds after which showWaitingLong closes its dialog by itself.
     */
    static final int WAITING_TIMEOUT = 60;

    /**
     * Built during field initialisation, so it exists before onCreate runs; anything it delivers
     * after onDestroy is dropped by the destroyed check in handleHandlerMessage.
     */
    protected Handler uiHandler = new MessageHandler(this);
    protected SharedPreferences preferences;
    protected boolean destroyed = false;
    /**
     * While this is non-null, showWaitingDialog opens nothing; hideWaiting only cancels the dialog
     * and does not reset this field itself.
     */
    Dialog waitingDialog;
    /**
     * The dialog showMessageDialog last opened; clearMessageDialog forgets it without closing it,
     * and onDestroy dismisses it.
     */
    AlertDialog messageDialog;
    SoundManager soundManager;

    protected abstract int getLayoutResId();

    protected abstract String getMainTitleText();

    protected abstract String getCommonTitleText();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lowered before any hook runs, so dialogs and messages started from onAfterCreate are not
        // refused.
        destroyed = false;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The layout is set before updateTitles and onAfterCreate, so subclasses can look up their
        // views there, as MainActivity does with findViewById.
        setContentView(getLayoutResId());
        updateTitles(getMainTitleText(), getCommonTitleText());
        onAfterCreate();
    }

    /**
     * Runs at the end of onCreate, once the layout is set.
     */
    protected void onAfterCreate() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartHook();
    }

    protected void onStartHook() {
    }

    @Override
    protected void onDestroy() {
        // Raised first, so handler messages and dialog requests arriving during teardown are
        // ignored; both dialogs are then closed so none outlives the activity's window.
        destroyed = true;
        hideWaiting();
        if (messageDialog != null) {
            // The runnable is run directly on this thread, not posted.
            new DialogDismissRunnable(this, messageDialog).run();
            messageDialog = null;
        }
        super.onDestroy();
    }

    public Activity asActivity() {
        return this;
    }

    public void setMainTitle(String text) {
        setTitle(text == null ? "" : text);
    }

    /**
     * The main text is the window title, the common text the action bar subtitle.
     */
    public void updateTitles(String mainText, String commonText) {
        setMainTitle(mainText);
        ActionBar actionBar = getSupportActionBar();
        // Under a theme without an action bar this is null and the subtitle is skipped.
        if (actionBar != null) {
            actionBar.setSubtitle(commonText);
        }
    }

    void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Posts body to url in the background; the listener gets the answer on the UI thread.
     */
    protected void runDataRequest(String url, String body, ResponseListener listener) {
        ServerRequestTask task = new ServerRequestTask(this);
        task.setRequest(new ApiRequest(url, body, listener));
        task.execute();
    }

    /**
     * Every message from uiHandler; service messages carry a Message2 in obj.
     */
    void handleHandlerMessage(Message message) {
        try {
            // Messages still queued when the activity was destroyed end here.
            if (destroyed) {
                return;
            }
            // Any other obj, including null, is ignored.
            if (message.obj instanceof Message2) {
                handleServiceMessage((Message2) message.obj);
            }
        } catch (Exception e) {
            // Any exception from a handler, such as a payload of the wrong type failing a cast, is
            // reported instead of crashing the UI thread.
            ErrorReporter.reportError("Ошибка при обработке сообщения сервиса", e);
        }
    }

    /**
     * Texts for the user (1 info, 2 error, 8 warning, 9 a text, 800 a message), the service's end (39) and permission requests (59).
     */
    protected void handleServiceMessage(Message2 message) {
        // Subclasses switch first and call this for what they leave; a command missing from this
        // switch has no effect.
        switch (message.command) {
            case 1:
                // The payload must be a String; otherwise the cast throws and handleHandlerMessage
                // reports it.
                onInfo2((String) message.payload);
                break;
            case 2:
                onError2((String) message.payload);
                break;
            case 8:
            case 9:
                onWarning2((String) message.payload);
                break;
            case 800:
                // a message for the driver reaches the screen on top; it goes to the log, which pops up as a list (66 MultiMessage)
                ru.calbeto.core.event.NotificationData note = (ru.calbeto.core.event.NotificationData) message.payload;
                ru.calbeto.taxi.driver.ui.MessageLog.getInstance().addMessage(note.title, note.text);
                break;
            case 39:
                // the service ended itself (its update installed or cancelled): the app's windows close with it
                finish();
                break;
            case 59:
                // Command 59 must arrive as a ConfigMessage; its payloadClass names the screen
                // that asks.
                ConfigMessage request = (ConfigMessage) message;
                // a request without a target screen is the main screen's
                if (request.payloadClass == getClass() || (request.payloadClass == null && this instanceof MainActivity)) {
                    // The class is compared exactly, so a subclass of the named screen does not
                    // take the request.
                    showPermissionRequest(request);
                }
                break;
        }
    }

    void showPermissionRequest(ConfigMessage request) {
        // Not cancelable: the driver must press OK or Cancel, and both listeners receive the
        // request's names and flags value.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(request.label);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.command_ok, new PermissionRequestDialogListener(this, false, request.names, request.flags));
        builder.setNegativeButton(R.string.command_cancel, new PermissionGrantDialogListener(this, request.flags, request.names));
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The system's answer goes to the service unchanged as a ListMessage with its request
        // code, so the part that asked can match its reply.
        ServiceProxy.getInstance().sendHandlerMessage(new ListMessage(requestCode, permissions, grantResults));
    }

    /**
     * A command picked on a screen of this activity; true when handled.
     */
    protected boolean handleRequestCode(int command, int opId) {
        // 167 (the "editroute" icon) opens the route editor
        if (command == 167) {
            startActivity(new android.content.Intent(this, ActivityChangeRoute.class));
            return true;
        }
        // 162 (the "referal" icon) and 165 ("gift_driver_to_client") open the driver's and the
        // client's references screens, each on a new action the screen then runs
        if (command == 162 || command == 165) {
            if (command == 162) ServiceProxy.getInstance().cancelRequest();
            else ServiceProxy.getInstance().clearIrcCache();
            startActivity(new android.content.Intent(this, command == 162 ? ActivityReferences.class : ActivityReferencesClient.class));
            return true;
        }
        // 156 (the "photoosmotr" icon) photographs for the dialog shown: an inspection's slot or a
        // server dialog asking for a photo
        if (command == 156) {
            takePhoto();
            return true;
        }
        return false;
    }

    /**
     * The camera writes to FileUtils.photoPath; storage and camera permissions are asked first.
     */
    void takePhoto() {
        // One missing permission is enough to ask for all three; this call then opens no camera,
        // so the photo needs a later call once all are granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            askForPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA}, R.string.request_permission_for__storage_and_photo);
        } else {
            // 65282 is the request code onActivityResult checks for the shot.
            BitmapSaver.openCamera(this, 65282, this);
        }
    }

    /**
     * Asks for the permissions with this text (message 59, for this screen); the answer (60)
     * carries the returned request code.
     */
    int askForPermissions(String[] names, int textId) {
        ConfigMessage request = new ConfigMessage(AppContextHolder.nextRequestCode(), names, getString(textId), null);
        // The runtime class is what the 59 handler compares, so only a screen of this class shows
        // the question; the label is the text of textId.
        request.payloadClass = getClass();
        MessageSender.send(request);
        return request.flags;
    }

    /**
     * The camera's shot goes to the service (TaxiService.onPhotoTaken), off the main thread; a
     * cancelled camera leaves the dialog to photograph again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 65282) {
            // Other request codes are left to subclasses such as MainActivity, which call this
            // method first.
            new Thread(resultCode == RESULT_OK ? new CameraOnRunnable(this) : new CameraOffRunnable(this)).start();
        }
    }

    /**
     * Texts picked or typed for a command go to the server.
     */
    protected boolean delegatePermissions(String[] items, int command, int opId) {
        // Always returns true, so the items count as handled once they are sent.
        ServiceProxy.getInstance().sendSelectiveCommand(items, command, opId);
        return true;
    }

    @Override
    public void onItemsLoaded(String[] items, int command, int opId) {
        delegatePermissions(items, command, opId);
    }

    @Override
    public void onPositionChanged(int command, int opId) {
        // The handled flag is dropped; which commands act is up to handleRequestCode and its
        // overrides, MainActivity's sending every command it does not know to the server.
        handleRequestCode(command, opId);
    }

    @Override
    public void onItemsUpdated(String[] items, int command, int opId) {
        // Updated items take the alternative send, while loaded items go through
        // delegatePermissions.
        ServiceProxy.getInstance().sendSelectiveCommandAlt(items, command, opId);
    }

    /**
     * Waiting dialog that closes by itself after WAITING_TIMEOUT seconds.
     */
    public void showWaitingLong() {
        // The timer thread starts only when a new dialog was really shown, so a second call while
        // one is open starts no extra timer.
        if (showWaitingDialog()) {
            new Thread(new DialogTimeoutRunnable(this, WAITING_TIMEOUT)).start();
        }
    }

    public void showWaitingIndefinitely() {
        // No timer: the dialog stays until hideWaiting or onDestroy.
        showWaitingDialog();
    }

    public void hideWaiting() {
        // Errors from cancel are logged and swallowed, so teardown in onDestroy continues.
        try {
            if (waitingDialog != null) {
                waitingDialog.cancel();
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Only one waiting dialog at a time; false when none was shown.
     */
    boolean showWaitingDialog() {
        // A destroyed activity has no window to show a dialog in, so none is made.
        if (waitingDialog != null || destroyed) {
            return false;
        }
        waitingDialog = new Dialog(this);
        waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitingDialog.setContentView(R.layout.waiting_dialog);
        Window window = waitingDialog.getWindow();
        // Full screen, half dimmed and with a transparent background, so only the waiting_dialog
        // layout shows over the dimmed screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setDimAmount(0.5f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This listener runs for hideWaiting's cancel as well as for the back key.
        waitingDialog.setOnCancelListener(new DialogCancelListener3(this));
        waitingDialog.show();
        return true;
    }

    /**
     * One message dialog at a time; a new text replaces the one shown.
     */
    void showMessageDialog(String title, String text) {
        if (destroyed) {
            return;
        }
        if (messageDialog != null) {
            // The old dialog is dismissed, not cancelled, so its cancel listener does not run.
            messageDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A null title, as onMessage passes, leaves the dialog untitled.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(text);
        builder.setPositiveButton(R.string.command_ok, new CancelDialogButtonListener(this));
        builder.setOnCancelListener(new DialogCancelListener(this));
        messageDialog = builder.create();
        messageDialog.show();
    }

    /**
     * The sound player the screens' lists play their signals with, made on first use.
     */
    @Override
    public SoundManager getSettings() {
        if (soundManager == null) {
            // Built on first call with the application context rather than the activity and
            // initialised once; later calls return the same player.
            soundManager = new NotificationPlayer(getApplicationContext(), null, null);
            soundManager.init(getApplicationContext());
        }
        return soundManager;
    }

    public void clearMessageDialog() {
        messageDialog = null;
    }

    @Override
    public void onMessage(String message) {
        showMessageDialog(null, message);
    }

    @Override
    public void onEvent(String level, String source, int code) {
        // Example: level "W", source "gps" and code 3 log as "W: gps (3)".
        AppLog.logInfo(level + ": " + source + " (" + code + ")");
    }

    @Override
    public void onWarning2(String message) {
        // Logged first, then shown under the app name; onInfo2 does the same.
        AppLog.logWarning(message);
        showMessageDialog(getString(R.string.app_name), message);
    }

    @Override
    public void onInfo2(String message) {
        AppLog.logInfo(message);
        showMessageDialog(getString(R.string.app_name), message);
    }

    @Override
    public void onError2(String message) {
        // dialogs only from the UI thread; other threads post the text there
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Logging and the dialog are left to the posted runnable.
            uiHandler.post(new ShowMessageRunnable(this, message));
            return;
        }
        AppLog.logError(message);
        showMessageDialog(getString(R.string.app_name), message);
    }

    @Override
    public void onDebug(String message) {
        AppLog.logDebug(message);
    }
}
