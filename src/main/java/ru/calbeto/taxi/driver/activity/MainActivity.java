/*
 * Drives the driver's session from the launcher screen. onAfterCreate reattaches retained
 * fragments, starts and binds TaxiService and handles a notification intent; onServiceConnected
 * then registers uiHandler with ServiceProxy and asks for the login state, whose answer (-1 or 3)
 * picks the login or the connected fragment. Service messages are first switched on here, then
 * offered to the current fragment and the other BaseFragments, and only then to ActivityBase. The
 * connect and GPS dialogs are each kept in a field so one at a time is shown, and the static
 * connecting flag ties the connect dialog to a login the driver started.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.List;
import java.util.Vector;

import ru.calbeto.event.LoginMessage;
import ru.calbeto.event.Message2;
import ru.calbeto.taxi.driver.commands.BaseFragment;
import ru.calbeto.taxi.driver.commands.ConnectedController;
import ru.calbeto.taxi.driver.commands.ConnectedFragment;
import ru.calbeto.taxi.driver.commands.FragmentNavigator;
import ru.calbeto.taxi.driver.commands.LoginFragment;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.model.Row;
import ru.calbeto.taxi.driver.service.ServiceBinder;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.service.TaxiService;
import ru.calbeto.taxi.driver.ui.DispatchListener;
import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.ui.StatusItem;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.SettingsProvider;

/**
 * The launcher. Starts and binds TaxiService, shows the login screen until the service is
 * authorized and the main screen (ConnectedFragment) after, and passes every service message to
 * the shown fragment. Popups (message 66) are shown over the screen in popupLayer until message 67
 * names them.
 */
public class MainActivity extends ActivityBase implements ServiceConnection, FragmentNavigator, ConnectedController,
        SettingsProvider, DispatchListener {

    /**
     * Request codes checked in onActivityResult; REQUEST_REGISTER has the same value as command
     * 53, which opens the registration screen.
     */
    static final int REQUEST_LOCATION_SETTINGS = 0;
    static final int REQUEST_REGISTER = 53;

    /**
     * Static, so the flag is shared by every MainActivity instance: true while a connection that
     * the driver started is in progress.
     */
    static boolean connecting = false;

    /**
     * connectDialog is null while no connect dialog is shown; showGpsDialog opens nothing while
     * gpsDialog is set.
     */
    Dialog connectDialog;
    Dialog gpsDialog;
    /**
     * Holds the popup fragments; it is visible while at least one is inside.
     */
    View popupLayer;
    TaxiService taxiService;
    /**
     * Guards unbindService and removeListener in onDestroy, which only make sense after a bind.
     */
    boolean serviceBound = false;
    BaseFragment currentFragment;
    /**
     * The item from message 14, handed to fragments through getPresentation; cleared when the
     * login screen is shown.
     */
    ListItemBase presentation;
    String selectedTag;
    LoginSettingsHolder loginSettings;

    /**
     * Settings sent by SMS: the body is Base64 (FormatUtils.decodeText) of
     * "header;login flag;login;password flag;password;servers flag;servers" (a flag "1" hides its
     * field). Elements 1-6 of the result are those values, as commands/SmsReceiver reads them; null
     * when the text has another form.
     */
    public static Vector parseEncodedSettings(String text) {
        // Null or blank text gives null before any decoding.
        if (FormatUtils.isBlankString(text)) {
            return null;
        }
        // -1 keeps trailing empty values (no servers given)
        String[] parts = FormatUtils.decodeText(text.trim()).trim().split(";", -1);
        if (parts.length != 7) {
            return null;
        }
        // Element 0, the header, is kept so elements 1-6 stay at their documented positions.
        return new Vector(java.util.Arrays.asList(parts));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected String getMainTitleText() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getCommonTitleText() {
        // No subtitle on this screen.
        return "";
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        loginSettings = new LoginSettingsHolder(this);
        popupLayer = findViewById(R.id.popup_layer);
        popupLayer.setOnClickListener(new MainEmptyClickListener(this));

        // retained fragments of an earlier instance get this one as their host
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (shown instanceof BaseFragment) {
            showFragment((BaseFragment) shown);
        }
        // The layer is visible exactly when a popup fragment survived re-creation.
        popupLayer.setVisibility(getSupportFragmentManager().findFragmentById(R.id.popup_layer) == null ? View.GONE : View.VISIBLE);

        Intent intent = new Intent(this, TaxiService.class);
        // When the service opened this screen it is not started again; BIND_AUTO_CREATE still
        // creates it if it is not running.
        if (!getIntent().getBooleanExtra("start_activity_from_service", false)) {
            startService(intent);
        }
        bindService(intent, this, Context.BIND_AUTO_CREATE);

        handleStartIntent(getIntent());
        // The refresh task first runs a second after creation, on the UI thread through uiHandler.
        uiHandler.postDelayed(new MainActivityRefreshTask(this), 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras.
        setIntent(intent);
        handleStartIntent(intent);
    }

    /**
     * A push notification opens this screen with its id, tag and text: the notification is
     * removed and the text shown.
     */
    void handleStartIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("notification_id")) {
            return;
        }
        try {
            String id = intent.getStringExtra("notification_id");
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A blank id cancels id 0; a non-numeric id throws NumberFormatException, which is
            // only logged, and the text below is still shown.
            manager.cancel(intent.getStringExtra("notification_tag"), FormatUtils.isBlankString(id) ? 0 : Integer.parseInt(id));
        } catch (Exception e) {
            AppLog.logException(e);
        }
        String message = intent.getStringExtra("message");
        if (!FormatUtils.isBlankString(message)) {
            onInfo2(message);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast holds for a binder from TaxiService, which this bind asks for.
        taxiService = ((ServiceBinder) binder).getService();
        serviceBound = true;
        ServiceProxy.getInstance().setService(taxiService);
        // Registered only once the proxy has the service, so service messages reach
        // handleHandlerMessage from here on.
        ServiceProxy.getInstance().registerListener(uiHandler, true);
        // the servers' config, which the service's connect reads
        ServiceProxy.getInstance().initAppParams();
        // the service answers with -1 (not logged in) or 3 (logged in)
        ServiceProxy.getInstance().showSdv();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With taxiService null, connect reports the service as not started and the null-checked
        // paths skip it.
        taxiService = null;
        serviceBound = false;
    }

    @Override
    protected void onDestroy() {
        // hideConnecting also clears the static connecting flag, which every instance shares.
        hideConnecting();
        if (serviceBound) {
            // The listener is removed before unbinding so no message reaches this destroyed
            // activity.
            ServiceProxy.getInstance().removeListener(uiHandler, false);
            unbindService(this);
            serviceBound = false;
        }
        super.onDestroy();
    }

    @Override
    protected void handleServiceMessage(Message2 message) {
        // Cases that break go on to passToFragments and then ActivityBase; only 53, 66 with a
        // StatusItem and 67 return here.
        switch (message.command) {
            case -1:
                // no model: not logged in
                showLogin();
                break;
            // Logged in: the connected screen is shown before GPS starts and the main state is
            // asked for.
            case 3:
                hideConnecting();
                showConnected();
                taxiService.startGps();
                ServiceProxy.getInstance().updateMainState();
                break;
            // Closes the connect dialog without changing screens.
            case 4:
                hideConnecting();
                break;
            // Closes the waiting dialog that showCancelConnecting opened and the connect dialog,
            // then returns to login.
            case 5:
                hideConnecting();
                hideWaiting();
                showLogin();
                break;
            case 11:
                showGpsDialog();
                break;
            case 12:
                if (taxiService != null) {
                    ServiceProxy.getInstance().updateMainState();
                }
                break;
            case 14:
                // the alarm item shows while the driver's state allows it
                invalidateOptionsMenu();
                presentation = (ListItemBase) message.payload;
                if (currentFragment instanceof ConnectedFragment) {
                    ((ConnectedFragment) currentFragment).resetToDefaultView();
                }
                break;
            case 36:
                // the server confirmed the alarm or its end: the alarm item raises or clears
                invalidateOptionsMenu();
                break;
            case 23:
                // Reopens the connect dialog only during a login the driver started; a re-created
                // instance has no dialog while the static flag still says connecting.
                if (connecting) {
                    showConnecting();
                }
                break;
            case 53:
                // the servers typed on the login screen are the ones to register at
                if (message.payload instanceof String && !FormatUtils.isBlankString((String) message.payload)) {
                    loginSettings.setTitle((String) message.payload);
                }
                // The result returns to onActivityResult as REQUEST_REGISTER.
                startActivityForResult(new Intent(this, ActivityRegister.class), REQUEST_REGISTER);
                return;
            case 66:
                // Payloads of any other type continue to the fragments and ActivityBase.
                if (message.payload instanceof StatusItem) {
                    showPopup((StatusItem) message.payload);
                    return;
                }
                break;
            case 67:
                // A null payload becomes the label "null".
                hidePopup(String.valueOf(message.payload));
                return;
            case 50:
                // the server counts new service-desk answers (packet 86): show them; the answers
                // screen acknowledges (87) with this count
                if (message.payload instanceof Integer && (Integer) message.payload > 0) {
                    // The count is stored before the answers screen opens; SINGLE_TOP reuses that
                    // screen when it is already on top.
                    ru.calbeto.taxi.driver.DriverSettings.setRetryCount((Integer) message.payload);
                    startActivity(new Intent(this, SeviceDeskMessagesActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
                break;
        }

        // Every command that did not return above, handled here or not, is offered to the
        // fragments.
        if (passToFragments(message)) {
            return;
        }
        super.handleServiceMessage(message);
    }

    /**
     * The screen's fragment first, then the popups; the first that takes the message ends it.
     */
    boolean passToFragments(Message2 message) {
        // The current fragment is asked first; the loop skips it so it is not asked twice.
        if (currentFragment != null && currentFragment.handleMessage(message)) {
            return true;
        }
        // Every fragment this activity's manager holds is asked, popups included.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != currentFragment && fragment instanceof BaseFragment && ((BaseFragment) fragment).handleMessage(message)) {
                return true;
            }
        }
        return false;
    }

    void showLogin() {
        // Already shown: no new fragment is made, so its state survives repeated -1 or 5 messages.
        if (currentFragment instanceof LoginFragment) {
            return;
        }
        // Cleared so a later connected screen does not pick up the item of an earlier login.
        presentation = null;
        setMainFragment(new LoginFragment(loginSettings));
    }

    void showConnected() {
        if (currentFragment instanceof ConnectedFragment) {
            return;
        }
        // This activity serves as all five collaborators.
        setMainFragment(new ConnectedFragment(this, this, this, this, this));
    }

    void setMainFragment(BaseFragment fragment) {
        // currentFragment is set before the commit, so messages arriving before the transaction
        // runs already go to it; commitAllowingStateLoss lets the swap happen after the state was
        // saved, at the cost of that change not being saved.
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commitAllowingStateLoss();
    }

    /**
     * Called by a fragment that was re-created without its collaborators.
     */
    @Override
    public void showFragment(BaseFragment fragment) {
        // Fragments of other types are ignored and do not become current.
        if (fragment instanceof LoginFragment) {
            ((LoginFragment) fragment).setPresenter(loginSettings);
            currentFragment = fragment;
        } else if (fragment instanceof ConnectedFragment) {
            ((ConnectedFragment) fragment).initialize(this, this, this, this, this);
            currentFragment = fragment;
        }
    }

    void showPopup(StatusItem item) {
        // a slide-out still running must not hide the new popup when it ends
        Animation running = popupLayer.getAnimation();
        if (running != null) {
            running.setAnimationListener(null);
        }
        popupLayer.clearAnimation();
        // Made visible before the add, so the new popup shows at once.
        popupLayer.setVisibility(View.VISIBLE);
        // one popup per label: a newer one takes the place of the one shown
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment shown = getSupportFragmentManager().findFragmentByTag(item.getLabel());
        if (shown != null) {
            transaction.remove(shown);
        }
        // commitNow applies the change immediately, so a following hidePopup finds the popup by
        // its label.
        transaction.add(R.id.popup_layer, item.getItem(), item.getLabel()).commitNowAllowingStateLoss();
    }

    /**
     * Removes the popup shown under label; the layer slides out when it was the last one.
     */
    void hidePopup(String label) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment popup = manager.findFragmentByTag(label);
        if (popup == null) {
            return;
        }
        // Removed at once, so the check below sees whether any popup is left in the layer.
        manager.beginTransaction().remove(popup).commitNowAllowingStateLoss();
        if (manager.findFragmentById(R.id.popup_layer) == null) {
            Animation slideout = AnimationUtils.loadAnimation(this, R.anim.slideout_to_right);
            // This is the listener showPopup detaches when a new popup arrives during the
            // slide-out.
            slideout.setAnimationListener(new HideAfterAnimationListener(this));
            popupLayer.startAnimation(slideout);
        }
    }

    /**
     * Logs on with what the login screen stored.
     */
    void connect() {
        // Without a bound service an error dialog is shown and the connecting flag stays as it
        // was.
        if (taxiService == null) {
            onError2(getString(R.string.error__service_not_started));
            return;
        }
        // The flag is raised before login so that a message 23 arriving meanwhile can reopen the
        // dialog.
        connecting = true;
        showConnecting();
        taxiService.login();
    }

    /**
     * The exit question's OK (MainActivityRetryListener).
     */
    void toggleBackgroundColor() {
        exit();
    }

    void showConnecting() {
        // One connect dialog at a time, and none once destroyed.
        if (connectDialog != null || destroyed) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Подключение к серверу...");
        builder.setCancelable(false);
        // Not cancelable, so its only button, Cancel through ExitDialogListener, is the way out.
        builder.setNegativeButton(R.string.command_cancel, new ExitDialogListener(this));
        connectDialog = builder.create();
        connectDialog.show();
    }

    void hideConnecting() {
        // The flag is cleared even when no dialog is shown.
        connecting = false;
        if (connectDialog != null) {
            connectDialog.dismiss();
            connectDialog = null;
        }
    }

    /**
     * Stops the connection in progress; message 5 tells when it is done.
     */
    void showCancelConnecting() {
        // The waiting dialog closes after WAITING_TIMEOUT seconds if message 5 never comes.
        showWaitingLong();
        if (taxiService != null) {
            taxiService.cancelConnecting();
        }
    }

    void showGpsDialog() {
        if (gpsDialog != null || destroyed) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("GPS выключен. Открыть настройки местоположения?");
        // Not cancelable: only OK or Cancel closes it.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.command_ok, new LocationSettingsListener(this));
        builder.setNegativeButton(R.string.command_cancel, new GpsDeclineListener(this));
        gpsDialog = builder.create();
        gpsDialog.show();
    }

    /**
     * Asks once per start to exempt the app from battery optimizations, where the system has them.
     */
    void showBatteryOptimizationDialog() {
        // Below Android M there is no battery optimization exemption to ask for.
        if (destroyed || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Nothing is asked when the app is already exempt.
        if (powerManager == null || powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Для стабильной работы отключите для программы оптимизацию расхода батареи.");
        builder.setPositiveButton(R.string.command_ok, new BatteryOptimizationListener(this));
        builder.setNegativeButton(R.string.command_cancel, new DialogDismissListener(this));
        builder.create().show();
    }

    /**
     * Back goes to the status tab first; on the status tab it asks whether to exit.
     */
    @Override
    public void onBackPressed() {
        // returnToStatus gives true when it switched tabs, and that consumes the back press.
        if (currentFragment instanceof ConnectedFragment && ((ConnectedFragment) currentFragment).returnToStatus()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Завершить работу программы?");
        builder.setPositiveButton(R.string.command_ok, new MainActivityRetryListener(this));
        builder.setNegativeButton(R.string.command_cancel, new DialogCancelListener2(this));
        builder.create().show();
    }

    /**
     * The service is asked first; ServiceUnbindCallback stops it and closes the screen.
     */
    void exit() {
        try {
            // With no service bound the screen just closes.
            if (taxiService == null) {
                finish();
            } else {
                taxiService.confirmExit(new ServiceUnbindCallback(this));
            }
        } catch (Exception e) {
            // A failure is shown to the driver instead of crashing.
            ErrorReporter.showError(this, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION_SETTINGS) {
            // Returning from location settings restarts GPS whatever the result code.
            if (taxiService != null) {
                taxiService.startGps();
            }
        } else if (requestCode == REQUEST_REGISTER) {
            // Only a successful registration with data fills the login screen; the LoginMessage
            // goes straight to the fragments, not through handleServiceMessage.
            if (resultCode == RESULT_OK && data != null) {
                // the login screen fills its fields and logs on
                passToFragments(new LoginMessage(data.getStringExtra("login"), data.getStringExtra("'password")));
            }
        }
    }

    /**
     * A command picked on the main screen goes to the server.
     */
    @Override
    protected boolean handleRequestCode(int command, int opId) {
        // The shared commands of ActivityBase (167, 162, 165, 156) are tried first.
        if (super.handleRequestCode(command, opId)) {
            return true;
        }
        if (command == 157) {
            // the MMS command (its icon is R.drawable.mms): photos with comments
            startActivity(new Intent(this, ActivityImageWithComments.class));
            return true;
        }
        // Every other command goes to the server and counts as handled.
        ServiceProxy.getInstance().sendCommand(command, opId);
        return true;
    }

    /**
     * The driver's own screens: the cabinet, the privacy policy, the message to the service and
     * the service desk; the sound settings and the monitor screen.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Ids 8101 to 8107 are the ones onPrepareOptionsMenu and onOptionsItemSelected match.
        menu.add(android.view.Menu.NONE, 8101, android.view.Menu.NONE, R.string.cabinet_title);
        menu.add(android.view.Menu.NONE, 8102, android.view.Menu.NONE, R.string.privacy_policy_title);
        // a message to the service and a question to the service desk (at the address the
        // server gives as settings key 76)
        menu.add(android.view.Menu.NONE, 8103, android.view.Menu.NONE, R.string.message_to_maxima);
        menu.add(android.view.Menu.NONE, 8104, android.view.Menu.NONE, R.string.service_desk__title);
        // the sound settings (with their sound folder picker) and the monitor screen
        menu.add(android.view.Menu.NONE, 8105, android.view.Menu.NONE, R.string.signals_title);
        menu.add(android.view.Menu.NONE, 8106, android.view.Menu.NONE, R.string.monitor_title);
        menu.add(android.view.Menu.NONE, 8107, android.view.Menu.NONE, R.string.alarm_raise);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The alarm: shown while the service allows it, raising or clearing by whether it is on.
     */
    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        android.view.MenuItem alarm = menu.findItem(8107);
        // Recomputed whenever the menu is prepared; messages 14 and 36 call invalidateOptionsMenu
        // to bring that about.
        alarm.setVisible(ServiceProxy.getInstance().isAlarmAvailable());
        alarm.setTitle(ServiceProxy.getInstance().isAlarmSent() ? R.string.alarm_clear : R.string.alarm_raise);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == 8101 || item.getItemId() == 8102) {
            startActivity(new Intent(this, item.getItemId() == 8101 ? ActivityDriverCabinet.class : ActivityPrivacyPolicy.class));
            return true;
        }
        if (item.getItemId() == 8103 || item.getItemId() == 8104) {
            startActivity(new Intent(this, item.getItemId() == 8103 ? ActivitySendMessageToMaxima.class : SeviceDeskActivity.class));
            return true;
        }
        if (item.getItemId() == 8105 || item.getItemId() == 8106) {
            startActivity(new Intent(this, item.getItemId() == 8105
                    ? ru.calbeto.taxi.driver.OptionsActivity_Signals.class : ru.calbeto.taxi.driver.MonitorActivity.class));
            return true;
        }
        if (item.getItemId() == 8107) {
            // Toggles: with the alarm sent this asks to clear it, otherwise to raise it; message
            // 36 refreshes the item once the server confirms.
            ServiceProxy.getInstance().setAlarm(!ServiceProxy.getInstance().isAlarmSent());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ListItemBase getPresentation() {
        // Null until message 14 arrives, and again after showLogin.
        return presentation;
    }

    @Override
    public void setSelectedTag(String uid) {
        selectedTag = uid;
    }

    /**
     * Asks the server for the list with this code (75: the area values).
     */
    @Override
    public void setScreenMode(int code) {
        ServiceProxy.getInstance().requestList(code);
    }

    @Override
    public Row createPrompt(short optionId, String query, int links, boolean deltaMode) {
        return ServiceProxy.getInstance().queryRow(optionId, query, links, deltaMode);
    }

    @Override
    public void onOptionSelected(short command, int links, boolean deltaMode) {
        ServiceProxy.getInstance().requestTableData(command, links, deltaMode);
    }

    @Override
    public void onSelect(int adapterId) {
        ServiceProxy.getInstance().refreshList(adapterId);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * A table request of the screen is outstanding.
     */
    @Override
    public void onHide() {
        // The long variant, so a table answer that never comes blocks the screen for at most
        // WAITING_TIMEOUT seconds.
        showWaitingLong();
    }

    /**
     * The screen has its data.
     */
    @Override
    public void onShow() {
        hideWaiting();
    }
}
