/*
 * Drives the dispatcher-facing screens end to end under Robolectric. A fresh AppHarness runs the
 * app against a DispatchServer stub, and each test makes the server push a form, a screen, a
 * message, a balance or a check. The test then takes the window the main activity started, builds
 * it with Robolectric, and reads or clicks its views. Every wait goes through app.waitFor polling,
 * because the app answers on its own threads. The window field holds the single window built by
 * openedWindow so that stop can tear it down before the harness stops. The photo tests also answer
 * the camera intent with a JPEG written to FileUtils.photoPath.
 */
package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.calbeto.stubs.DispatchServer;
import ru.calbeto.stubs.HttpServerStub;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing;
import ru.calbeto.taxi.driver.commands.ConnectedFragment;
import ru.calbeto.taxi.driver.commands.DriverInfoFragment;
import ru.calbeto.taxi.driver.commands.InputQueryFragment;
import ru.calbeto.taxi.driver.commands.PaymentCheckFragment;
import ru.calbeto.taxi.driver.commands.PopupMessageListFragment;
import ru.calbeto.taxi.driver.commands.StandardMessagesFragment;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.ui.MessageLog;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;
import ru.calbeto.taxi.driver.util.FileUtils;

/** The dispatcher's screens against the dispatch stand-in: a typed form, preset messages, the driver's info, a message popup, the online check. */
@RunWith(RobolectricTestRunner.class)
public class DispatcherScreensTest {
    /**
     * A new harness is made before each test but is only started by loggedOn, so server setup done
     * before that call is already in place when the app connects.
     */
    private AppHarness app;
    /**
     * Set by openedWindow. The inspection test resets it to null after destroying the window
     * itself, so stop does not destroy it a second time.
     */
    private ActivityController<? extends ActivityCustomizing> window;

    @After
    public void stop() {
        // The window goes through pause, stop and destroy before the harness shuts down underneath
        // it.
        if (window != null) window.pause().stop().destroy();
        app.stop();
    }

    @Before
    public void standIns() throws Exception {
        app = new AppHarness("1001", "secret");
    }

    private void loggedOn() throws Exception {
        // After start and connect, the main screen counts as logged on only once it shows a
        // ConnectedFragment, which is allowed up to 15 s.
        app.start();
        app.connect();
        assertTrue(app.waitFor(() -> app.shownFragment() instanceof ConnectedFragment, 15000));
    }

    private Fragment openedWindow() throws Exception {
        return openedWindow(null);
    }

    /**
     * The window the main screen started for a screen of the service (ActivityCustomizing or its state variant),
     * the first showing the screen of this title (any, when null).
     */
    @SuppressWarnings("unchecked")
    private Fragment openedWindow(String title) throws Exception {
        Intent[] started = new Intent[1];
        assertTrue("a window is started", app.waitFor(() -> {
            // Started intents are drained in order, and any whose view title does not match are
            // consumed and dropped. An intent with no "id_view" extra looks up -1. When the queue
            // runs empty the lambda returns false, and waitFor tries again on its next poll.
            while ((started[0] = shadowOf(app.activity.get()).getNextStartedActivity()) != null) {
                ListItemBase view = ServiceProxy.getInstance().getViewParams(started[0].getLongExtra("id_view", -1));
                if (title == null || view != null && title.equals(view.getText())) return true;
            }
            return false;
        }, 10000));
        // The class is read from the intent's component, so the same code builds
        // ActivityCustomizing or its state variant, whichever the main screen started.
        Class<? extends ActivityCustomizing> type = (Class<? extends ActivityCustomizing>) Class.forName(started[0].getComponent().getClassName());
        // setup runs create, start and resume. The controller is kept in window so that the test
        // and stop can end its lifecycle.
        window = Robolectric.buildActivity(type, started[0]).setup();
        Fragment[] screen = new Fragment[1];
        // The screen fragment sits in R.id.tab1, and its getView stays null until its view is
        // created, so both conditions are polled.
        assertTrue(app.waitFor(() -> (screen[0] = window.get().getSupportFragmentManager().findFragmentById(R.id.tab1)) != null
                && screen[0].getView() != null, 5000));
        return screen[0];
    }

    @Test
    public void formIsFilledAndAnsweredAndAnEmptyRequiredFieldIsRefused() throws Exception {
        loggedOn();
        // Command names are strings at COMMAND_NAMES + code. Here 7 is named "Отмена" and 50
        // "Отправить", which becomes the second command button's text.
        app.server.addString(DispatchServer.COMMAND_NAMES + 7, "Отмена");
        app.server.addString(DispatchServer.COMMAND_NAMES + 50, "Отправить");
        app.server.pushForm(7, "Осмотр", "Пробег*", "Замечания");
        Fragment form = openedWindow();
        assertTrue(form instanceof InputQueryFragment);
        ListView list = (ListView) form.getView().findViewById(R.id.id_iq_list);
        // The form was pushed with two fields, "Пробег*" and "Замечания", so the list has two
        // rows.
        assertEquals(2, list.getAdapter().getCount());
        View send = form.getView().findViewById(R.id.iq_b_second_command);
        assertEquals("the server's text (193)", "Отправить", ((TextView) send).getText().toString());

        send.performClick();
        // A null from awaitPacket after 1.5 s means no FORM_ANSWER went out. The refusal dialog's
        // message ends with the empty required field's caption.
        assertNull("an empty required field: nothing sent", app.server.awaitPacket(DispatchServer.FORM_ANSWER, 1500));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().endsWith(": Пробег*"));

        // input_item_string: the caption, then the value (InputItemAdapter gives both the row's position as id)
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        ((EditText) row.getChildAt(1)).setText("12345");
        // With row 0 filled in, the same button now sends the answer.
        send.performClick();
        assertTrue(app.waitFor(() -> app.server.formAnswer(7) != null, 10000));
        Map<Integer, String> answer = app.server.formAnswer(7);
        // The answer is keyed by field number starting at 1, so field 1 holds the typed value. The
        // untouched optional field 2 still goes out, as an empty string.
        assertEquals("12345", answer.get(1));
        assertEquals("", answer.get(2));
        // After the answer is sent, the form window finishes.
        assertTrue("the form closes", app.waitFor(() -> window.get().isFinishing(), 5000));
    }

    @Test
    public void presetMessageIsSentToTheDispatcher() throws Exception {
        app.server.addTableRow(74, 37, "Сообщения"); // the main menu's command 37 opens the preset messages
        app.server.addTableRow(83, 1, "Еду");
        app.server.addTableRow(83, 2, "Пробка, опоздаю");
        app.server.addTableRow(84, 7, "Отмена"); // the window's commands (ExtendedOrderRow: table 84)
        app.server.addTableRow(84, 37, "Отправить");
        // Logon comes after the table rows are added, so the menu and message tables reach the app
        // with the logon data.
        loggedOn();
        firstMenuCommand();
        Fragment messages = openedWindow();
        assertTrue(messages instanceof StandardMessagesFragment);
        ListView list = (ListView) messages.getView().findViewById(R.id.id_sm_list);
        // The adapter is filled asynchronously, so its count is polled until both rows of table 83
        // are there.
        assertTrue("the preset messages come from table 83", app.waitFor(() -> list.getAdapter().getCount() == 2, 10000));
        View send = messages.getView().findViewById(R.id.id_sm_btn_send);
        assertTrue(app.waitFor(() -> "Отправить".equals(((TextView) send).getText().toString()), 5000));

        send.performClick();
        // Sending with an empty text field sends nothing and shows a dialog instead.
        assertNull("no text: nothing sent", app.server.awaitPacket(DispatchServer.DRIVER_TEXT, 1500));
        assertEquals("Текст сообщения отсутствует", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Clicking row 1 copies its text into the message field, which the send button then uses.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("Пробка, опоздаю", ((TextView) messages.getView().findViewById(R.id.id_sm_message)).getText().toString());
        send.performClick();
        DispatchServer.Frame text = app.server.awaitPacket(DispatchServer.DRIVER_TEXT, 10000);
        assertNotNull(text);
        // The driver text frame carries the message in string field 0.
        assertEquals("Пробка, опоздаю", text.string(0));
    }

    @Test
    public void driverInfoShowsBalanceAndRatingFromTheServer() throws Exception {
        app.server.params.add(DispatchServer.byteField(74, 1)); // key 71: the rating is shown
        app.server.params.add(DispatchServer.intField(68, 1)); // key 65: refreshed every second
        loggedOn();
        Fragment info = app.shownFragment().getChildFragmentManager().findFragmentById(R.id.tab1);
        assertTrue("the main screen's status tab", info instanceof DriverInfoFragment);
        View screen = info.getView();
        // The arguments map to the assertions below: rating 5, balance 1500, score 4.5 and the
        // settlements text "Долг 0".
        app.server.pushBalance(5, 1500, 4.5, "Долг 0");
        // The balance is polled as the sign the packet has been applied. The other fields came in
        // the same packet, so they are then checked directly.
        assertTrue(app.waitFor(() -> "1500".equals(text(screen, R.id.tvDriverInfo_BalanceValue)), 10000));
        assertEquals("5", text(screen, R.id.tvDriverInfo_Rating));
        assertEquals("4.5", text(screen, R.id.tvDriverInfo_ScoreValue));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.score).getVisibility());
        assertEquals("Долг 0", text(screen, R.id.tvDriverInfo_Settlements));

        // no score sent: its row goes, the rating stays
        app.server.pushBalance(4, 1400, null, "");
        // Here the score is null, and the score row's view becomes GONE while the rating is still
        // updated, to "4".
        assertTrue(app.waitFor(() -> "1400".equals(text(screen, R.id.tvDriverInfo_BalanceValue)), 10000));
        assertEquals("4", text(screen, R.id.tvDriverInfo_Rating));
        assertEquals(View.GONE, screen.findViewById(R.id.score).getVisibility());

        // the refresh every second (key 65) asks for the driver's data, and ends with the screen
        assertNotNull(app.server.awaitPacket(DispatchServer.CABINET_REQUEST, 10000));
        // commitNow removes the fragment synchronously, which ends its one-second refresh.
        info.getFragmentManager().beginTransaction().remove(info).commitNow();
        // A condition that is always false turns waitFor into a plain 1 s pause.
        app.waitFor(() -> false, 1000); // a refresh already on its way
        while (app.server.awaitPacket(DispatchServer.CABINET_REQUEST, 0) != null) ;
        // An 11 s window covers many one-second periods, so a null here means the refresh really
        // stopped.
        assertNull("no refresh once the screen is gone", app.server.awaitPacket(DispatchServer.CABINET_REQUEST, 11000));
    }

    @Test
    public void dispatchersMessagePopsUpAndIsConfirmed() throws Exception {
        loggedOn();
        app.server.pushMessage(31, "Диспетчер", "Заберите пассажира у входа 2");
        DispatchServer.Frame received = app.server.awaitPacket(DispatchServer.MESSAGE_RECEIVED, 10000);
        assertNotNull("the app confirms the message", received);
        // The app confirms receipt with MESSAGE_RECEIVED carrying the pushed message id, 31.
        assertEquals(31, received.intValue(0));
        // The popup is looked up by its fragment tag "MultiMessages" on the main activity, so
        // popup returns null while it is not shown.
        assertTrue("the message log pops up", app.waitFor(() -> popup("MultiMessages") instanceof PopupMessageListFragment, 10000));
        ListView list = (ListView) popup("MultiMessages").getView().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Диспетчер", text(row, R.id.title));
        assertEquals("Заберите пассажира у входа 2", text(row, R.id.content));

        // a second message: one popup lists both, and one press closes it
        app.server.pushMessage(32, "Диспетчер", "Подъезд 3");
        // The popup is fetched again on each poll instead of reusing the earlier list.
        assertTrue("both listed", app.waitFor(() -> ((ListView) popup("MultiMessages").getView().findViewById(R.id.list)).getAdapter().getCount() == 2, 10000));
        // Pressing R.id.bottom closes the popup, and afterwards the MessageLog holds no messages.
        popup("MultiMessages").getView().findViewById(R.id.bottom).performClick();
        assertTrue("read: the popup closes", app.waitFor(() -> popup("MultiMessages") == null, 5000));
        assertEquals(0, MessageLog.getInstance().getMessages().size());
    }

    @Test
    public void onlineCheckShowsTheServersStates() throws Exception {
        // Row 163 of table 74 becomes the first menu command, which firstMenuCommand then picks.
        app.server.addTableRow(74, 163, "Безнал"); // command 163: cashless payment, the online check
        loggedOn();
        firstMenuCommand();
        // Picking the command sends ONLINE_CHECK_REQUEST, and after that a window opens with a
        // PaymentCheckFragment.
        assertNotNull("the check is asked for", app.server.awaitPacket(DispatchServer.ONLINE_CHECK_REQUEST, 10000));
        Fragment check = openedWindow();
        assertTrue(check instanceof PaymentCheckFragment);
        View screen = check.getView();

        // Three pushes follow in order. A null state with text shows that text. State 1 with bytes
        // and no text shows the online_check__ready string. State 2 with text shows that text.
        app.server.pushOnlineCheck(null, "Чек формируется", null);
        assertTrue(app.waitFor(() -> "Чек формируется".equals(text(screen, R.id.text)), 10000));
        app.server.pushOnlineCheck(1, null, new byte[] { 1, 2, 3 });
        assertTrue(app.waitFor(() -> check.getString(R.string.online_check__ready).equals(text(screen, R.id.text)), 10000));
        app.server.pushOnlineCheck(2, "Оплачено", null);
        assertTrue(app.waitFor(() -> "Оплачено".equals(text(screen, R.id.text)), 10000));
    }

    /** Picks the first command of the main screen's menu (table 74) once the menu holds it. */
    private void firstMenuCommand() throws Exception {
        GridCellsView menu = (GridCellsView) app.shownFragment().getView().findViewById(R.id.menu_items);
        // The grid's adapter and its first item appear only after the menu table arrives, so both
        // are polled before clicking.
        assertTrue(app.waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getItem(0) != null, 10000));
        menu.performItemClick(null, 0, 0);
    }

    /** Presses the window's first command (named so); the camera it opens takes this picture, or is cancelled when null. */
    private void photograph(Fragment screen, String command, BufferedImage picture) throws Exception {
        View button = screen.getView().findViewById(R.id.b_first_command);
        // The button label comes from the server, so it is awaited before the click. The command
        // name doubles as the assertion message.
        assertTrue(command, app.waitFor(() -> command.equals(((TextView) button).getText().toString()), 10000));
        button.performClick();
        // The click starts the camera for a result. The shadow records that intent so the test can
        // answer it.
        ShadowActivity.IntentForResult camera = shadowOf(window.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The JPEG is written to FileUtils.photoPath before the result is delivered, so the file
        // already exists when the app handles RESULT_OK. A null picture writes nothing and answers
        // RESULT_CANCELED.
        if (picture != null) ImageIO.write(picture, "jpg", new File(FileUtils.photoPath));
        shadowOf(window.get()).receiveResult(camera.intent, picture != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
    }

    private void cameraReady() {
        // The camera and storage permissions are granted up front, so the camera path is not held
        // up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // PicassoProvider gives Picasso its context, and Robolectric needs it set up by hand here.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels: the photos are real JPEGs
    public void photoInspectionUploadsEachSlotAndShowsTheServersAnswer() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back through getPort.
        HttpServerStub http = new HttpServerStub(0);
        http.start();
        try {
            app.server.params.add(DispatchServer.intField(73, http.getPort())); // the HTTP side's port (settings key 70)
            app.server.addTableRow(160, 156, "Сфотографировать"); // the slots' command: the camera
            loggedOn();
            cameraReady();
            // Inspection 5 has one slot per pair (title, caption), and the commands of each slot
            // come from table 160.
            app.server.pushInspection(5, 160, new String[] {"Спереди", "Машина спереди"}, new String[] {"Сзади", "Машина сзади"});

            Fragment front = openedWindow("Спереди");
            photograph(front, "Сфотографировать", null);
            // After 1.5 s, a cancelled shot must have uploaded nothing and must have left the
            // window open.
            app.waitFor(() -> false, 1500);
            assertTrue("cancelled: the slot stays to take again", http.inspectionPhotos.isEmpty() && !window.get().isFinishing());
            Thread.sleep(5000); // a command is taken once in 5 s
            photograph(front, "Сфотографировать", new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB));
            // A finished shot closes the slot's window and the next slot's window is started.
            assertTrue("the next slot follows", app.waitFor(() -> window.get().isFinishing(), 15000));
            // This window is destroyed by hand, because openedWindow replaces the field with the
            // next slot's window.
            window.pause().stop().destroy();
            photograph(openedWindow("Сзади"), "Сфотографировать", new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB));
            assertTrue(app.waitFor(() -> window.get().isFinishing(), 15000));
            window.pause().stop().destroy();
            // Nulling the field stops stop from destroying the already destroyed window again.
            window = null;

            assertTrue("both photos are uploaded", app.waitFor(() -> http.inspectionPhotos.containsKey(5)
                    && http.inspectionPhotos.get(5).size() == 2, 15000));
            // The server answers with the photos the HTTP side received, and the app shows
            // "Принято фото: 2 из 2".
            app.server.answerInspection(5, http.inspectionPhotos.get(5));
            assertTrue("the answer pops up", app.waitFor(() -> popup("MultiMessages") instanceof PopupMessageListFragment, 10000));
            ListView list = (ListView) popup("MultiMessages").getView().findViewById(R.id.list);
            assertEquals("Принято фото: 2 из 2", text(list.getAdapter().getView(0, null, list), R.id.content));
        } finally {
            http.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dialogAskingForAPhotoGetsTheShot() throws Exception {
        loggedOn();
        cameraReady();
        app.server.addString(DispatchServer.COMMAND_NAMES + 156, "Сфотографировать");
        app.server.pushStrings();
        // Dialog 22 offers command 156, named just above and sent with pushStrings, so its first
        // button reads "Сфотографировать".
        app.server.pushScreen(22, "Путевой лист", null, new int[] {156}, new String[] {"1", "Сфотографируйте путевой лист"});
        photograph(openedWindow(), "Сфотографировать", new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB));
        assertTrue("the photo reaches the dispatcher", app.waitFor(() -> app.server.dialogPhoto(22) != null, 15000));
        byte[] jpeg = app.server.dialogPhoto(22);
        // A JPEG starts with FF D8 and ends with FF D9, so checking the second and last bytes
        // shows the photo arrived whole.
        assertEquals("a whole JPEG", 0xd8, jpeg[1] & 0xff);
        assertEquals(0xd9, jpeg[jpeg.length - 1] & 0xff);
        assertTrue("the dialog closes", app.waitFor(() -> window.get().isFinishing(), 5000));
    }

    private Fragment popup(String tag) {
        return app.activity.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View screen, int id) {
        // Returns the given view's text as a plain String, and fails on a cast if the id is not a
        // TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
