/*
 * Checks the screens reached from the main screen: the driver's cabinet with its photo, chart and
 * commands, the privacy policy, and the driver and client referral screens. The referral tests
 * cover friends' statuses, sharing the invitation and texting it to picked contacts. Each test
 * gets a fresh AppHarness and HttpServerStub from the @Before method; the @After method stops both
 * and resets two static DriverSettings fields. Server data is built from the DispatchServer field
 * helpers combined with join. opened builds each started activity, because Robolectric only
 * records start requests.
 */
package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.calbeto.stubs.DispatchServer.byteField;
import static ru.calbeto.stubs.DispatchServer.bytesField;
import static ru.calbeto.stubs.DispatchServer.doubleField;
import static ru.calbeto.stubs.DispatchServer.intField;
import static ru.calbeto.stubs.DispatchServer.stringField;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.github.mikephil.charting.charts.BarChart;

import ru.calbeto.stubs.DispatchServer;
import ru.calbeto.stubs.HttpServerStub;
import ru.calbeto.taxi.driver.activity.ActivityContactSelector_ReferencesClient;
import ru.calbeto.taxi.driver.activity.ActivityDriverCabinet;
import ru.calbeto.taxi.driver.activity.ActivityPrivacyPolicy;
import ru.calbeto.taxi.driver.activity.ActivityReferences;
import ru.calbeto.taxi.driver.activity.ActivityReferencesClient;
import ru.calbeto.taxi.driver.activity.ActivityReferences_FriendsStatuses;
import ru.calbeto.taxi.driver.activity.ActivityWeb;
import ru.calbeto.taxi.driver.commands.ConnectedFragment;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.adapter.PagedGridAdapter;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;

/** The driver's cabinet, the privacy policy and the references screens, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    /** A 1 x 1 PNG: the driver's photo on the HTTP stand-in. */
    static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
    /**
     * Both fields are recreated before every test and stopped after it.
     */
    private AppHarness app;
    private HttpServerStub http;

    @Before
    public void standIns() throws Exception {
        app = new AppHarness("1001", "secret");
        http = new HttpServerStub(0);
        http.start();
    }

    @After
    public void stop() {
        app.stop();
        http.stop();
        // These are static fields, so they are reset here to keep their values from carrying into
        // the next test.
        DriverSettings.productId = null;
        DriverSettings.hostName = "";
    }

    private void loggedOn() throws Exception {
        app.start();
        app.connect();
        assertTrue(app.waitFor(() -> app.shownFragment() instanceof ConnectedFragment, 15000));
    }

    /** Builds the screen that `from` started last, after checking it is of this class. */
    private <T extends Activity> T opened(Activity from, Class<T> type) throws Exception {
        Intent[] started = new Intent[1];
        assertTrue(type.getSimpleName() + " started", app.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, 5000));
        // Comparing the intent's component class first makes a wrong screen fail here, with the
        // class named, rather than inside buildActivity.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // setup() takes the built activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Picks the main menu's first command (table 74). */
    private void pickMenuCommand() throws Exception {
        GridCellsView menu = (GridCellsView) app.shownFragment().getView().findViewById(R.id.menu_items);
        // The grid's adapter fills only after table 74 arrives, so the click waits until a first
        // item exists.
        assertTrue(app.waitFor(() -> menu.getAdapter() != null && ((PagedGridAdapter) menu.getAdapter()).itemAt(0) != null, 10000));
        menu.performItemClick(null, 0, 0);
    }

    static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // write(byte[], int, int) is used because ByteArrayOutputStream's three-argument form
        // declares no IOException, unlike write(byte[]).
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    static byte[] command(String title, int type, int code, String comment) {
        // A command record nests title, type, code and comment in field 13. In the cabinet test,
        // type 1 opens its comment as a web page and type 0 sends its code to the server.
        return bytesField(13, join(stringField(0, title), intField(1, type), intField(2, code), stringField(3, comment)));
    }

    @Test
    public void cabinetShowsTheDriverAndRunsItsCommands() throws Exception {
        // the driver params name the photo server (key 80, port: key 70), the driver's guid and photo file
        app.server.params.add(join(stringField(80, "127.0.0.1"), intField(73, http.getPort()),
                stringField(72, "guid-1001"), stringField(61, "driver_photo")));
        http.photos.put("guid-1001", PHOTO);
        // The two bar entries, 100.5 and -20, add to 80.5, and the cabinet shows 80 with the
        // currency sign. Their dates give the range "01.12 - 02.12".
        app.server.cabinet.add(join(stringField(3, "Иванов И.И."), stringField(4, "Kia Rio"),
                byteField(6, 1), stringField(9, "1500"),
                bytesField(12, join(stringField(0, "01.12"), doubleField(1, 100.5))),
                bytesField(12, join(stringField(0, "02.12"), doubleField(1, -20))),
                command("Пополнить", 1, 0, "127.0.0.1:" + http.getPort() + "/pay"), command("На линию", 0, 61, "")));
        loggedOn();
        shadowOf(app.activity.get()).clickMenuItem(8101);
        ActivityDriverCabinet cabinet = opened(app.activity.get(), ActivityDriverCabinet.class);

        TextView name = cabinet.findViewById(R.id.driverFIO);
        assertTrue("the cabinet asked for (102) comes", app.waitFor(() -> "Иванов И.И.".equals(name.getText().toString()), 10000));
        assertEquals("Kia Rio", ((TextView) cabinet.findViewById(R.id.crewInfo)).getText().toString());
        assertEquals("1500", ((TextView) cabinet.findViewById(R.id.balanceValue)).getText().toString());
        assertEquals(View.GONE, cabinet.findViewById(R.id.ratingContainer).getVisibility());
        BarChart chart = (BarChart) ((ViewGroup) cabinet.findViewById(R.id.bars)).getChildAt(0);
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals("01.12 - 02.12", ((TextView) cabinet.findViewById(R.id.text_date)).getText().toString());
        assertEquals("80" + cabinet.getString(R.string.currency_char), ((TextView) cabinet.findViewById(R.id.text_balance)).getText().toString());
        assertTrue("the photo comes from the HTTP stand-in and is kept",
                app.waitFor(() -> cabinet.getFileStreamPath("driver_photo").exists(), 10000));
        // A width of 1 shows that the 1 x 1 photo was decoded into the image view.
        assertEquals(1, ((BitmapDrawable) ((ImageView) cabinet.findViewById(R.id.ivDriverInfo_Photo)).getDrawable()).getBitmap().getWidth());

        ViewGroup commands = cabinet.findViewById(R.id.commands);
        // The cabinet lays out its command views in the order the commands were sent: child 0 is
        // the web command, child 1 the server command.
        commands.getChildAt(0).performClick();
        ActivityWeb web = opened(cabinet, ActivityWeb.class);
        assertEquals("http://127.0.0.1:" + http.getPort() + "/pay",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.findViewById(R.id.close).performClick();
        assertTrue(web.isFinishing());

        commands.getChildAt(1).performClick();
        DispatchServer.Frame sent = app.server.awaitPacket(58, 5000);
        assertNotNull("a command of type 0 goes to the server", sent);
        // & 0xFF reads the code as unsigned, so codes above 127 would compare correctly too.
        assertEquals(61, sent.byteValue(0) & 0xFF);
        assertTrue(cabinet.isFinishing());
    }

    @Test
    public void closedCabinetTellsWhyAndIsAskedForAgainNextSession() throws Exception {
        loggedOn(); // the server holds no cabinet: it is closed
        shadowOf(app.activity.get()).clickMenuItem(8101);
        ActivityDriverCabinet cabinet = opened(app.activity.get(), ActivityDriverCabinet.class);
        assertTrue(app.waitFor(cabinet::isFinishing, 10000));
        // Any dialog that is still showing with that message counts, not only the latest one.
        assertTrue("the launcher shows the reason", app.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(android.R.id.message) instanceof TextView
                && "Кабинет недоступен".equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())), 5000));

        app.stop(); // the next session of the program: the cabinet is open now
        // A new harness brings a new DispatchServer, which now holds a cabinet; the test checks
        // that the app asks for it again rather than reusing the closed result.
        app = new AppHarness("1001", "secret");
        app.server.cabinet.add(stringField(3, "Иванов И.И."));
        loggedOn();
        shadowOf(app.activity.get()).clickMenuItem(8101);
        TextView name = opened(app.activity.get(), ActivityDriverCabinet.class).findViewById(R.id.driverFIO);
        assertTrue(app.waitFor(() -> "Иванов И.И.".equals(name.getText().toString()), 10000));
    }

    @Test
    public void privacyPolicyOpensAndCloses() throws Exception {
        // No connect here: the policy screen opens from the launcher's menu alone.
        app.start();
        shadowOf(app.activity.get()).clickMenuItem(8102);
        ActivityPrivacyPolicy policy = opened(app.activity.get(), ActivityPrivacyPolicy.class);
        assertEquals(policy.getString(R.string.privacy_policy_url),
                shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
        policy.findViewById(R.id.id_btn_cancel).performClick();
        assertTrue(policy.isFinishing());
        // Cancelling finishes the policy screen with RESULT_CANCELED as its result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(policy).getResultCode());
    }

    @Test
    public void referencesShowThePromoCodeAndTheFriendsStatuses() throws Exception {
        // A table 74 row with command 162 makes the main menu's first cell open the driver
        // referral screen.
        app.server.addTableRow(74, 162, "Приведи друга");
        // The texts are used by position: index 1 is the condition shown, index 3 the text that is
        // shared and index 4 the promo code.
        app.server.referrals.put(DispatchServer.REFERENCES_DRIVER, new String[] {"Приведи друга", "500 за каждого", "OK", "Код D1001", "D1001"});
        // done 3 of total 4 is shown as "3 / 4" in the friend's row.
        app.server.friends.add("{\"name\":\"Петров\",\"done\":3,\"total\":4,\"created\":1700000000000,\"complited\":0}");
        loggedOn();
        pickMenuCommand();
        ActivityReferences references = opened(app.activity.get(), ActivityReferences.class);
        TextView promo = references.findViewById(R.id.tvPromoCode);
        assertTrue("the texts asked for (98) come", app.waitFor(() -> "D1001".equals(promo.getText().toString()), 10000));
        assertEquals("500 за каждого", ((TextView) references.findViewById(R.id.tvCondition)).getText().toString());

        shadowOf(references).clickMenuItem(8000);
        ActivityReferences_FriendsStatuses statuses = opened(references, ActivityReferences_FriendsStatuses.class);
        ListView friends = statuses.findViewById(R.id.list);
        assertTrue("the statuses asked for (91) come", app.waitFor(() -> friends.getAdapter().getCount() == 1, 10000));
        View row = friends.getAdapter().getView(0, null, friends);
        assertEquals("Петров", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("3 / 4", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        // The row is not attached to a window, so it is measured at 400 px and laid out by hand.
        // Its bars then get widths: filled is three times the part left, 3 done against 1 of 4
        // left.
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 400, row.getMeasuredHeight());
        assertTrue("the progress bar shows", row.findViewById(R.id.barFilled).getHeight() > 0);
        assertEquals(3 * row.findViewById(R.id.barLeft).getWidth(), row.findViewById(R.id.barFilled).getWidth());

        // the button under the code shares the invitation
        TextView share = references.findViewById(R.id.btnFrends);
        assertEquals(references.getString(R.string.references__share), share.getText().toString());
        share.performClick();
        // The share button starts a chooser whose EXTRA_INTENT holds the share intent, and that
        // intent carries the share text.
        assertEquals("Код D1001", ((Intent) shadowOf(references).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refusedReferencesShowTheReasonAndClose() throws Exception {
        app.server.addTableRow(74, 162, "Приведи друга"); // the server holds no referral texts: it refuses
        loggedOn();
        pickMenuCommand();
        ActivityReferences references = opened(app.activity.get(), ActivityReferences.class);
        assertTrue(app.waitFor(references::isFinishing, 10000));
        assertEquals("Программа не действует", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void pickedContactsGetTheReferralText() throws Exception {
        // Registering Contacts under the contacts authority makes the selector read its three
        // fixed rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        app.server.addTableRow(74, 165, "Приведи клиента");
        app.server.referrals.put(DispatchServer.REFERENCES_CLIENT, new String[] {"Приведи клиента", "Скидка", "OK", "Мой код C1001", "C1001"});
        loggedOn();
        pickMenuCommand();
        ActivityReferencesClient references = opened(app.activity.get(), ActivityReferencesClient.class);
        TextView promo = references.findViewById(R.id.tvPromoCode);
        assertTrue("the texts asked for (89) come", app.waitFor(() -> "C1001".equals(promo.getText().toString()), 10000));

        shadowOf(references).clickMenuItem(8001);
        // An explanation dialog comes before the permission request, so its positive button is
        // pressed first.
        assertTrue("asks for the contacts first", app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.waitFor(() -> shadowOf(references).getLastRequestedPermission() != null, 5000));
        int requestCode = shadowOf(references).getLastRequestedPermission().requestCode;
        // A grant result of 0 equals PackageManager.PERMISSION_GRANTED; the result is delivered by
        // hand because Robolectric shows no permission prompt.
        references.onRequestPermissionsResult(requestCode, new String[] {android.Manifest.permission.READ_CONTACTS}, new int[] {0});
        ActivityContactSelector_ReferencesClient selector = opened(references, ActivityContactSelector_ReferencesClient.class);
        ListView contacts = selector.findViewById(R.id.items);
        assertTrue(app.waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 3, 5000));
        // Rows 0 and 2 are picked, so the button counts 2 and the SMS goes to the first and third
        // numbers joined by ';'.
        contacts.performItemClick(null, 0, 0);
        contacts.performItemClick(null, 2, 2);
        assertEquals(selector.getString(R.string.references__send_sms_n, 2), ((TextView) selector.findViewById(R.id.btnSend)).getText().toString());

        selector.findViewById(R.id.btnSend).performClick();
        Intent sms = shadowOf(selector).getNextStartedActivity();
        // The recipients travel in the "address" extra, so the smsto: URI itself names none.
        assertEquals(Uri.parse("smsto:"), sms.getData());
        assertEquals("+79001110000;+79003330000", sms.getStringExtra("address"));
        assertEquals("Мой код C1001", sms.getStringExtra("sms_body"));
    }

    /** The phone's contacts, one row per number, as the contacts provider gives them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[] {"Анна", "+79001110000"});
            rows.addRow(new Object[] {"Борис", "+79002220000"});
            rows.addRow(new Object[] {"Вера", "+79003330000"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: the type is null, inserts return null, and delete and
            // update change no rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
