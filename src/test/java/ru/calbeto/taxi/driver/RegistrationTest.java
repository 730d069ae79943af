/*
 * Walks a new driver through the self-registration wizard. The login screen's Register button
 * starts ActivityRegister for a result, and the test answers each step in turn: phone, field list,
 * text, agreement page and photo. Meanwhile HttpServerStub records the requests and the candidate
 * it builds. AppHarness supplies the launcher and the dispatch server, so once the wizard
 * finishes, its result is fed back to the login screen and the new login is seen logging on. The
 * helpers step and shown read the wizard's current fragment, and fill and click drive it.
 */
package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.calbeto.stubs.DispatchServer;
import ru.calbeto.stubs.HttpServerStub;
import ru.calbeto.taxi.driver.activity.ActivityRegister;
import ru.calbeto.taxi.driver.commands.LoginFragment;
import ru.calbeto.taxi.driver.fieldtype.FieldsListFragment;
import ru.calbeto.taxi.driver.fieldtype.PhotoPickerFragment;
import ru.calbeto.taxi.driver.fieldtype.TextFragment;
import ru.calbeto.taxi.driver.fieldtype.ValueInputFragment;
import ru.calbeto.taxi.driver.fieldtype.WebFragment;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.messages2.FormField;

/** A new driver registers from the login screen's Register through the wizard and the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private AppHarness app;
    private HttpServerStub http;
    /**
     * Kept so the wizard's result can later be delivered to the login screen against the very
     * request that started it.
     */
    private ShadowActivity.IntentForResult registerIntent;
    /**
     * Built from the recorded intent, because Robolectric records the started activity but does
     * not create it.
     */
    private ActivityController<ActivityRegister> register;

    @Before
    public void startRegistration() throws Exception {
        app = new AppHarness("", "");
        // Port 0 lets the system pick a free port; getPort reports it for the server field and the
        // URLs checked below.
        http = new HttpServerStub(0);
        http.start();
        app.start();
        // cold start: never connected, so no driverapi host or port (settings key 70) is known yet;
        // the driver types the registration server on the login screen
        ((TextView) app.activity.get().findViewById(R.id.servers)).setText("127.0.0.1:" + http.getPort());
        app.activity.get().findViewById(R.id.register).performClick();
        // The click starts the wizard asynchronously, so the test polls up to 5 s for the recorded
        // start instead of reading it at once.
        assertTrue(app.waitFor(() -> shadowOf(app.activity.get()).peekNextStartedActivityForResult() != null, 5000));
        registerIntent = shadowOf(app.activity.get()).getNextStartedActivityForResult();
        assertEquals(ActivityRegister.class.getName(), registerIntent.intent.getComponent().getClassName());
        register = Robolectric.buildActivity(ActivityRegister.class, registerIntent.intent).setup();
    }

    @After
    public void stop() {
        // The guard keeps teardown from driving an already destroyed wizard through its lifecycle
        // a second time.
        if (register != null && !register.get().isDestroyed())
            register.pause().stop().destroy();
        app.stop();
        http.stop();
    }

    private Fragment step(Class<?> type) throws InterruptedException {
        // Steps appear only after the HTTP server answers, so this waits up to 10 s for the wanted
        // fragment with its view built. The wait's result is ignored; the assertion below fails
        // with a message naming the fragment actually shown.
        app.waitFor(() -> type.isInstance(shown()) && shown().getView() != null, 10000);
        assertTrue("shows " + type.getSimpleName() + ", not " + shown(), type.isInstance(shown()));
        return shown();
    }

    private Fragment shown() {
        // Each step replaces the fragment in frameContent, so this is the current step, or null
        // before the first one is added.
        return register.get().getSupportFragmentManager().findFragmentById(R.id.frameContent);
    }

    private static void fill(Fragment list, String... values) {
        ListView view = (ListView) list.getView().findViewById(R.id.list);
        // Values go to the list's form fields in order, the first value to the first row. Rows
        // past the given values keep what they had.
        for (int i = 0; i < values.length; i++)
            ((FormField) view.getAdapter().getItem(i)).setValue(values[i]);
    }

    private static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }

    /** The gallery's images, as a content provider answers MediaStore's DATA column. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets the path before
         * the app queries it.
         */
        static String file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI, projection and selection are ignored. One row holding the file's path in
            // the DATA column is always returned, which lets the app turn any picked content URI
            // into this file.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {file});
            return cursor;
        }
    }

    @Test
    public void newDriverRegistersAndReturnsToLogin() throws Exception {
        Fragment phone = step(ValueInputFragment.class);
        ((EditText) phone.getView().findViewById(R.id.etValue)).setText("79001234567");
        click(phone, R.id.btnReady);

        Fragment fields = step(FieldsListFragment.class);
        fill(fields, "Ivanov", "Ivan", "A123BC");
        click(fields, R.id.btnReady);

        Fragment text = step(TextFragment.class);
        // The text step greets the candidate by the first name entered on the previous step.
        assertTrue(((TextView) text.getView().findViewById(R.id.text)).getText().toString().startsWith("Ivan,"));
        click(text, R.id.btnReady);

        // the agreement: the stand-in's page for this candidate
        Fragment web = step(WebFragment.class);
        // The uid is read from the second recorded request. The first one, as the refusal test
        // shows, is the init sent before any input.
        assertEquals("http://127.0.0.1:" + http.getPort() + "/driverapi/agreement?uid=" + http.requests.get(1).get("uid"),
                shadowOf((WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl());
        click(web, R.id.btnReady);

        // a photo picked from the gallery
        Fragment photo = step(PhotoPickerFragment.class);
        File jpeg = File.createTempFile("licence", ".jpg");
        // A 64x48 image written as a real JPEG, so the app has a decodable file to show and
        // upload.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // Android creates the manifest's PicassoProvider at start; Robolectric does not
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Gallery.file = jpeg.getAbsolutePath();
        // Registered under the authority test.gallery, which is the authority of the picked URI
        // below.
        Robolectric.buildContentProvider(Gallery.class).create("test.gallery");
        Uri picked = Uri.parse("content://test.gallery/images/7");
        // Granted beforehand so the gallery button opens the picker instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(photo, R.id.btnSelectFromGallery);
        ShadowActivity.IntentForResult gallery = shadowOf(register.get()).getNextStartedActivityForResult();
        assertNotNull("the gallery was opened", gallery);
        // The wizard is stopped before the result and restarted after it, as when the real gallery
        // covers it. The result itself reaches onActivityResult in between.
        register.pause().stop();
        shadowOf(register.get()).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        register.restart().resume();
        assertTrue("the picked photo shows", app.waitFor(() -> shown().getView() != null
                && shown().getView().findViewById(R.id.ivPhoto).getVisibility() == android.view.View.VISIBLE, 10000));
        // the login screen gets the dispatch server back, for the logon that follows the registration
        ((TextView) app.activity.get().findViewById(R.id.servers)).setText("127.0.0.1:" + app.server.getPort());
        // The current step is looked up again rather than reusing photo, and its Ready button
        // sends the registration.
        click(step(PhotoPickerFragment.class), R.id.btnReady);

        // (after the check's re-poll: the service's task loop looks at its tasks every 5 s)
        assertTrue("registration finished", app.waitFor(() -> register.get().isFinishing(), 15000));
        // The candidate is found by the uid from the second request, the same one the agreement
        // URL carried.
        HttpServerStub.Candidate driver = http.candidate(http.requests.get(1).get("uid"));
        assertEquals("+79001234567", driver.phone);
        assertEquals("Ivanov", driver.fields.get("surname"));
        // 0xFF 0xD8 opens every JPEG, so a length above 2 and these two bytes show a JPEG arrived
        // without decoding it.
        assertTrue("a JPEG was sent", driver.photo.length > 2 && (driver.photo[0] & 0xff) == 0xff && (driver.photo[1] & 0xff) == 0xd8);
        // The login the HTTP server assigned to the candidate; it must reappear on the login
        // screen below.
        assertEquals("234567", driver.login);
        // The last request names the re-poll method, so the registration completed on a repeat
        // poll rather than on the first answer.
        assertEquals("finished on the app's re-poll while the photo was checked", "sr_repeat",
                http.requests.get(http.requests.size() - 1).get("method"));

        // back on the login screen with the new login
        ShadowActivity result = shadowOf(register.get());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // Robolectric does not route results between activities, so the wizard's code and intent
        // are handed to the login screen by hand.
        shadowOf(app.activity.get()).receiveResult(registerIntent.intent, result.getResultCode(), result.getResultIntent());
        // A condition that is never true simply lets 300 ms pass for the login screen to handle
        // the result.
        app.waitFor(() -> false, 300);
        assertTrue(app.shownFragment() instanceof LoginFragment);
        assertEquals("234567", ((TextView) app.activity.get().findViewById(R.id.login)).getText().toString());
        // and logs on with it (the dispatch stand-in does not know it yet)
        assertEquals("234567", app.server.awaitPacket(DispatchServer.LOGON, 15000).string(0));
        // Lets the logon that follows settle for a second before teardown stops both servers.
        app.waitFor(() -> false, 1000);
    }

    /** The texts of the dialogs showing now, each followed by "|". */
    private static String shownTexts() {
        // Dialogs whose message view is missing are skipped, and "|" after each text lets a check
        // match a whole message, not just a prefix.
        String shown = "";
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            // ShadowDialog keeps dismissed dialogs too, so isShowing limits the result to those
            // still on screen.
            if (dialog.isShowing() && message != null)
                shown += message.getText() + "|";
        }
        return shown;
    }

    @Test
    public void emptyRequiredFieldIsRefused() throws Exception {
        Fragment phone = step(ValueInputFragment.class);
        click(phone, R.id.btnReady);
        app.waitFor(() -> false, 300);
        // An empty phone is refused in the app: only the first request, sent before any input, has
        // reached the server.
        assertEquals("only init sent", 1, http.requests.size());
        // The appended "|" makes this a match of the whole refusal text, not of a longer message
        // that merely begins with it.
        assertTrue(shownTexts(), shownTexts().contains(register.get().getString(R.string.self_register__value__not_set) + "|"));
        ((EditText) phone.getView().findViewById(R.id.etValue)).setText("79001234567");
        click(phone, R.id.btnReady);
        Fragment fields = step(FieldsListFragment.class);
        // The request count is noted here so the refused click can be shown to have sent nothing.
        int sent = http.requests.size();
        // Only two values are given. The first is left empty, and the refusal below names it as
        // Surname; the third row keeps its earlier value.
        fill(fields, "", "Ivan");
        click(fields, R.id.btnReady);
        app.waitFor(() -> false, 500);
        assertEquals("nothing sent", sent, http.requests.size());
        // The same fragment instance is still shown, so the refusal did not advance the wizard.
        assertTrue(shown() == fields);
        // The refusal lists the empty field by its shown label, here *Surname, followed by the
        // separator shownTexts adds.
        assertTrue("the refusal names the empty field: " + shownTexts(), shownTexts().contains("*Surname|"));

        // cancel ends the registration
        click(fields, R.id.btnCancel);
        assertTrue("registration cancelled", app.waitFor(() -> register.get().isFinishing(), 10000));
        // Cancel finishes the wizard with RESULT_CANCELED, so the login screen receives no new
        // login.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(register.get()).getResultCode());
    }
}
