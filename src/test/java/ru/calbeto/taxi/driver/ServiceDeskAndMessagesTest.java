/*
 * Runs the app against the DispatchServer stub and an HttpServerStub and walks screens reached
 * from the launcher menu, from the main screen's commands, or from a state the server pushes.
 * Those screens are the service-desk ticket and its answers, photos with comments sent in parts, a
 * text message, a check list shown over the main screen, and the signals screen's folder picker.
 * startApp seeds the server params with the HTTP address and the driver's ids before logon, so the
 * desk requests carry them. Each test builds the activity that was started, from the intent the
 * main activity recorded.
 */
package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import ru.calbeto.stubs.DispatchServer;
import ru.calbeto.stubs.HttpServerStub;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing_ForStateView;
import ru.calbeto.taxi.driver.activity.ActivityImageWithComments;
import ru.calbeto.taxi.driver.activity.ActivitySelectFile;
import ru.calbeto.taxi.driver.activity.ActivitySendMessageToMaxima;
import ru.calbeto.taxi.driver.activity.SeviceDeskActivity;
import ru.calbeto.taxi.driver.activity.SeviceDeskMessagesActivity;
import ru.calbeto.taxi.driver.commands.CommandScreen;
import ru.calbeto.taxi.driver.commands.ConnectedFragment;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.ListEntry;
import ru.calbeto.taxi.driver.util.FileUtils;

/** The other screens: messages to the dispatcher, the service desk, photos with comments, folder, customizing. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDeskAndMessagesTest {
    /**
     * Null until startApp runs. folderIsPicked never calls it, which is why stop checks both
     * fields for null.
     */
    private AppHarness app;
    private HttpServerStub http;

    @After
    public void stop() {
        if (app != null) app.stop();
        if (http != null) http.stop();
    }

    private void startApp() throws Exception {
        app = new AppHarness("1001", "secret");
        // Port 0 makes the HTTP stub take a free port. The port is then put into the desk's base
        // URL.
        http = new HttpServerStub(0);
        http.start();
        // the service desk's base URL (settings key 76, wire tag 79), the driver's peer id (key 73, tag 76)
        // and member id (key 77, tag 0)
        app.server.params.add(DispatchServer.stringField(79, "127.0.0.1:" + http.getPort()));
        app.server.params.add(DispatchServer.intField(76, 7));
        app.server.params.add(DispatchServer.intField(0, 5));
        // The params are added before start and connect, so they arrive with the logon.
        app.start();
        app.connect();
        assertTrue(app.waitFor(() -> app.shownFragment() instanceof ConnectedFragment, 15000));
    }

    @Test
    public void serviceDeskTicketIsSentAndAnswersReadAndMarkedRead() throws Exception {
        startApp();
        // the launcher's menu item "Служба поддержки"
        SeviceDeskActivity desk = Robolectric.buildActivity(SeviceDeskActivity.class, menuItem(8104)).setup().get();
        // The topic selector turns visible only once the categories have come back from the HTTP
        // stub.
        assertTrue("categories loaded", app.waitFor(() -> desk.findViewById(R.id.topicSelector).getVisibility() == View.VISIBLE, 10000));
        // an empty message is refused
        desk.findViewById(R.id.btnSend).performClick();
        // After a half-second pause, the empty message must have produced no ticket.
        app.waitFor(() -> false, 500);
        assertEquals(0, http.tickets.size());
        ((TextView) desk.findViewById(R.id.customMessage)).setText("Не проходит оплата\nкартой");
        // the category is gone on the server: its reason is shown
        http.categories.clear();
        // With the server's categories emptied, the send fails and the dialog shows the server's
        // reason, "no such category", inside the service_desk__send_message_error text.
        desk.findViewById(R.id.btnSend).performClick();
        assertTrue(app.waitFor(() -> ShadowDialog.getLatestDialog() != null && desk.getString(R.string.service_desk__send_message_error, "no such category")
                .equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()), 10000));
        // Putting category 1 back lets the third press succeed.
        http.categories.put(1, "Payments");
        desk.findViewById(R.id.btnSend).performClick();
        assertTrue("ticket sent", app.waitFor(() -> http.tickets.size() == 1, 10000));
        HttpServerStub.Ticket ticket = http.tickets.get(0);
        assertEquals(1, ticket.category);
        assertEquals("Не проходит оплата\nкартой", ticket.message);
        // peer_id and id_member echo the 7 and 5 placed in the params by startApp.
        assertEquals("7", ticket.lines.get("peer_id"));
        assertEquals("5", ticket.lines.get("id_member"));
        assertEquals("the app's version", "1.0#-#taxi;android;driver#-#", ticket.lines.get("chain_comment"));
        // Once the ticket is sent, the desk screen finishes.
        assertTrue(app.waitFor(desk::isFinishing, 5000));

        // the support answers; the server tells the app it has one new answer (packet 86)
        int answer = http.answer(ticket, "Проверьте карту");
        // Packet 86 with int field 0 set to 1 tells the app there is one new answer.
        app.server.send(DispatchServer.frame(86, DispatchServer.intField(0, 1)));
        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        assertTrue("the answers screen opens", app.waitFor(() -> shadowOf(app.activity.get()).peekNextStartedActivity() != null, 10000));
        Intent shown = shadowOf(app.activity.get()).getNextStartedActivity();
        assertEquals(SeviceDeskMessagesActivity.class.getName(), shown.getComponent().getClassName());
        SeviceDeskMessagesActivity answers = Robolectric.buildActivity(SeviceDeskMessagesActivity.class, shown).setup().get();
        ListView items = (ListView) answers.findViewById(R.id.items);
        assertTrue("answer and question shown", app.waitFor(() -> items.getAdapter().getCount() == 2, 10000));
        // Opening the answers marks the answer read on the HTTP side, and packet 87 acknowledges
        // the count, 1.
        assertTrue("the answer is marked read", app.waitFor(() -> ticket.read.contains(answer), 10000));
        assertTrue("acknowledged (87) with the count", app.waitFor(() -> app.server.received().stream().anyMatch(f -> f.type == 87 && f.intValue(0) == 1), 10000));
        // Row 0 holds the support's answer, with the question listed after it.
        View row = items.getAdapter().getView(0, null, items);
        assertEquals("Проверьте карту", ((TextView) row.findViewById(R.id.content)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, so the photo is as large as a real one
    public void photosWithCommentsAreSentInParts() throws Exception {
        startApp();
        // the MMS command of the main screen's menu
        ((ConnectedFragment) app.shownFragment()).selectItem(new ListEntry(157, "MMS", 0));
        // selectItem starts the screen synchronously, so the intent can be read at once without
        // waiting.
        Intent shown = shadowOf(app.activity.get()).getNextStartedActivity();
        assertEquals(ActivityImageWithComments.class.getName(), shown.getComponent().getClassName());
        ActivityController<ActivityImageWithComments> mms = Robolectric.buildActivity(ActivityImageWithComments.class, shown).setup();
        ListView rows = (ListView) mms.get().findViewById(R.id.listView1);
        // The send button stays hidden until there is a photo to send.
        assertEquals(View.GONE, mms.get().findViewById(R.id.buttonSend).getVisibility());
        assertEquals("the server's text (197)", "Отправить", ((TextView) mms.get().findViewById(R.id.buttonSend)).getText().toString());

        // "Добавить", then the camera: the photo it took is a noisy picture, several parts long
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // Row 0 is the add row. Its click opens the list of sources, and item 0 of that list
        // starts the camera.
        rows.getAdapter().getView(0, null, rows).performClick();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        sources.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(mms.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        // Seeded noise compresses poorly, so the JPEG is large enough to need several MMS_PART
        // frames. Seed 1 makes the picture the same on every run.
        java.util.Random noise = new java.util.Random(1);
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 30; y++)
                picture.setRGB(x, y, noise.nextInt());
        File photo = new File(FileUtils.cameraImagePath);
        // The camera image's folder may not exist yet, so it is created before writing.
        photo.getParentFile().mkdirs();
        ImageIO.write(picture, "jpg", photo);
        shadowOf(mms.get()).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The list grows from the add row alone to the add row plus the photo, so the count goes
        // from 1 to 2.
        assertTrue("the photo is listed", app.waitFor(() -> rows.getAdapter().getCount() == 2, 10000));

        // a comment, kept when the field loses focus; then send
        // (the row's views carry its position as their id once bound)
        android.view.ViewGroup row = (android.view.ViewGroup) rows.getAdapter().getView(0, null, rows);
        // Child 1 of the row is the comment field.
        TextView comment = (TextView) row.getChildAt(1);
        comment.setText("Царапина на двери");
        // The comment is kept only on losing focus. The listener is called directly because no
        // real focus change happens here.
        comment.getOnFocusChangeListener().onFocusChange(comment, false);
        mms.get().findViewById(R.id.buttonSend).performClick();
        // The screen finishes at once while the parts go out afterwards, hence the wait below.
        assertTrue(mms.get().isFinishing());

        // mms(1) is message number 1, which is the number setting 202 records below.
        assertTrue("all parts reached the dispatcher", app.waitFor(() -> app.server.mms(1) != null, 15000));
        java.util.List<Object[]> items = app.server.mms(1);
        assertEquals(1, items.size());
        // Each item holds the JPEG bytes at index 0 and the comment at index 1.
        byte[] jpeg = (byte[]) items.get(0)[0];
        assertTrue("the image went in several parts", app.server.received().stream()
                .filter(f -> f.type == DispatchServer.MMS_PART).count() > 2);
        assertEquals("a whole JPEG", 0xd9, jpeg[jpeg.length - 1] & 0xff);
        assertEquals(0xd8, jpeg[1] & 0xff);
        assertEquals("Царапина на двери", items.get(0)[1]);
        assertEquals("the next start numbers on from this message (setting 202)", 1,
                ru.calbeto.taxi.driver.DriverSettings.getInstance().getPreferencesHelper(mms.get()).getInt(202, 0));
    }

    /** Picks the launcher's menu item; the screen it starts. */
    private Intent menuItem(int id) {
        // clickMenuItem returns true when the activity handled the item. The intent that item
        // started is then returned.
        assertTrue(shadowOf(app.activity.get()).clickMenuItem(id));
        return shadowOf(app.activity.get()).getNextStartedActivity();
    }

    @Test
    public void messageToTheDispatcherIsSent() throws Exception {
        startApp();
        // the send-message screen of the launcher's menu sends its text through ServiceProxy.sendDeveloperMessage
        ActivitySendMessageToMaxima other = Robolectric.buildActivity(ActivitySendMessageToMaxima.class, menuItem(8103)).setup().get();
        ((TextView) other.findViewById(R.id.id_smm_message)).setText("Опаздываю на 5 минут");
        other.findViewById(R.id.id_smm_btn_send).performClick();
        // The text reaches the server as packet 82, string field 0, and the screen finishes right
        // after sending.
        assertEquals("Опаздываю на 5 минут", app.server.awaitPacket(82, 5000).string(0));
        assertTrue(other.isFinishing());
    }

    /**
     * The server puts a check list over the main screen (state 6, forced): two rows and the commands
     * 101 (send the checked rows), 7 (cancel), 62 and 63, named by strings 9000 + code. Its window.
     */
    private ActivityController<ActivityCustomizing_ForStateView> checkList() throws Exception {
        // Each test that uses checkList gets its own fresh logon.
        startApp();
        // The four command codes are named "Команда <code>" at COMMAND_NAMES + code, and
        // pushStrings sends the names before the state arrives.
        for (int code : new int[] { 101, 7, 62, 63 })
            app.server.addString(DispatchServer.COMMAND_NAMES + code, "Команда " + code);
        app.server.pushStrings();
        // The STATE frame carries tag 239 as byte 1, tag 0 as state 6, tag 5 as the title, two
        // tag-25 rows, and tag 6 as the four command bytes.
        app.server.send(DispatchServer.frame(DispatchServer.STATE, DispatchServer.byteField(239, 1),
                DispatchServer.intField(0, 6), DispatchServer.stringField(5, "Багаж"), checkRow("Чемодан"),
                checkRow("Детское кресло"), DispatchServer.bytesField(6, new byte[] { 101, 7, 62, 63 })));
        // peek waits without consuming, and the intent is then taken and checked against the state
        // window's class.
        assertTrue(app.waitFor(() -> shadowOf(app.activity.get()).peekNextStartedActivity() != null, 10000));
        Intent shown = shadowOf(app.activity.get()).getNextStartedActivity();
        assertEquals(ActivityCustomizing_ForStateView.class.getName(), shown.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityCustomizing_ForStateView.class, shown).setup();
    }

    @Test
    public void customizingScreenShowsItsTabsAndReturnsThePickedItems() throws Exception {
        ActivityController<ActivityCustomizing_ForStateView> screen = checkList();
        // The tab widget shows "menu" and "status". The test switches back to "status", where the
        // row list lives.
        TabHost tabs = (TabHost) screen.get().findViewById(android.R.id.tabhost);
        assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
        tabs.setCurrentTabByTag("menu");
        assertEquals("menu", tabs.getCurrentTabTag());
        tabs.setCurrentTabByTag("status");

        // the driver checks the second row and sends
        ListView rows = (ListView) screen.get().findViewById(R.id.cl_lv_content);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Чемодан", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.lich_text_field)).getText().toString());
        // Clicking row 1 checks "Детское кресло", leaving "Чемодан" unchecked.
        rows.performItemClick(null, 1, 1);
        ((CommandScreen) screen.get().getSupportFragmentManager().getFragments().get(0)).selectItem(new ListEntry(101, "", 0));
        // Command 101 finishes the window with RESULT_OK, the command id and only the checked
        // rows.
        assertTrue(screen.get().isFinishing());
        Intent result = shadowOf(screen.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertEquals(101, result.getIntExtra("command_id", 0));
        assertArrayEquals(new String[] { "Детское кресло" }, result.getStringArrayExtra("selected_items"));
        // and the pick went to the dispatcher with its command (65: tag 0 the checked row, tag 2 the command)
        DispatchServer.Frame pick = app.server.awaitPacket(65, 5000);
        // Packet 65 carries the checked row in string field 0 and the command in byte field 2.
        assertEquals("Детское кресло", pick.string(0));
        assertEquals(101, pick.byteValue(2));
        // the closed window is not started again
        screen.pause().stop().destroy();
        // After a 1.5 s pause, no new start of the same window may have been recorded.
        app.waitFor(() -> false, 1500);
        assertNull(shadowOf(app.activity.get()).getNextStartedActivity());
    }

    @Test
    public void customizingScreenSentWithNoRowCheckedCloses() throws Exception {
        ActivityController<ActivityCustomizing_ForStateView> screen = checkList();
        ((CommandScreen) screen.get().getSupportFragmentManager().getFragments().get(0)).selectItem(new ListEntry(101, "", 0));
        assertTrue(screen.get().isFinishing());
        // With nothing checked, selected_items is an empty array, not null. Packet 65 still goes
        // out.
        assertEquals(0, shadowOf(screen.get()).getResultIntent().getStringArrayExtra("selected_items").length);
        assertNotNull(app.server.awaitPacket(65, 5000));
    }

    /** An order row with a check box (OrderMessage tag 25): name, 4 bytes, the check byte, comment. */
    private static byte[] checkRow(String name) {
        // Each stringField's first two bytes are dropped, so only the u16 length and the text go
        // into the row.
        byte[] text = DispatchServer.stringField(0, name), comment = DispatchServer.stringField(0, "");
        java.io.ByteArrayOutputStream value = new java.io.ByteArrayOutputStream();
        value.write(text, 2, text.length - 2); // u16 length and the name
        // Five zero bytes: four bytes, then a check byte of 0, meaning unchecked.
        value.write(new byte[5], 0, 5);        // 4 bytes, not checked
        value.write(comment, 2, comment.length - 2);
        return DispatchServer.bytesField(25, value.toByteArray());
    }

    @Test
    public void folderIsPicked() throws Exception {
        // The temporary folder holds one subfolder and one file, so the picker lists exactly those
        // after "..".
        File root = java.nio.file.Files.createTempDirectory("sounds").toFile();
        new File(root, "Bells").mkdir();
        new File(root, "alarm.mp3").createNewFile();
        // The saved path under sound_path_key is where the picker opens. commit writes it
        // synchronously before the screen is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.sound_path_key), root.getPath()).commit();
        // the signals screen's folder setting opens the picker at the folder saved last
        OptionsActivity_Signals signals = Robolectric.buildActivity(OptionsActivity_Signals.class).setup().get();
        Preference folder = signals.findPreference(signals.getString(R.string.sound_path_key));
        // The preference's click listener is called directly and starts the picker for a result.
        folder.getOnPreferenceClickListener().onPreferenceClick(folder);
        ShadowActivity.IntentForResult picker = shadowOf(signals).getNextStartedActivityForResult();
        ActivitySelectFile files = Robolectric.buildActivity(ActivitySelectFile.class, picker.intent).setup().get();
        ListView list = files.getListView();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.id_li_fs_tv_file_name)).getText().toString());
        // ".." comes first, then the folder, then the file.
        assertEquals(java.util.List.of("..", "Bells", "alarm.mp3"), names);
        int bells = names.indexOf("Bells");
        // Choosing a folder asks for confirmation, and the positive button accepts it.
        list.performItemClick(null, bells, bells);
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted work that finishes the picker.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(files.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
        // The picker's result is handed back by hand. The signals screen then saves the chosen
        // folder's path under sound_path_key.
        shadowOf(signals).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        assertEquals(new File(root, "Bells").getPath(), PreferenceManager.getDefaultSharedPreferences(signals)
                .getString(signals.getString(R.string.sound_path_key), ""));
    }
}
