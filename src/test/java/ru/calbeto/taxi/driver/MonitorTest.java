/*
 * Drives the app through AppHarness under Robolectric along two paths that start at the launcher
 * screen. The first opens the monitor activity from an options menu item and checks that its
 * layout was inflated. The second connects to a DispatchServer that publishes an update link
 * served by an HttpServerStub. It then walks through the offer screen, the update request, the
 * progress window, a DownloadManager download and its completion broadcast, and the installer
 * intent. Each test builds and stops its own harness, so only Robolectric's application object is
 * shared between them.
 */
package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import ru.calbeto.stubs.DispatchServer;
import ru.calbeto.stubs.HttpServerStub;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

/** The monitor screen opens from the launcher's menu with its layout; the update the dispatch stand-in announces is downloaded and installed. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    @Test
    public void monitorScreenOpensFromTheLaunchersMenu() throws Exception {
        AppHarness app = new AppHarness("1001", "secret");
        app.start();
        // clickMenuItem returns true only when the launcher handles item 8106; the intent it
        // started is then taken from the shadow's queue.
        assertTrue(shadowOf(app.activity.get()).clickMenuItem(8106));
        Intent opened = shadowOf(app.activity.get()).getNextStartedActivity();
        // The harness is stopped before the monitor is built, so the monitor activity runs alone
        // with the intent it was started with.
        app.stop();
        // Robolectric records started activities but never launches them, so the monitor is built
        // from the captured intent and driven through create, start and resume by setup().
        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class, opened).setup().get();
        ViewGroup content = monitor.findViewById(android.R.id.content);
        assertNotNull(content);
        // A child count above zero shows that a content view was set on the monitor.
        assertTrue("the monitor layout is shown", content.getChildCount() > 0);
    }

    @Test
    public void announcedUpdateIsDownloadedAndInstalled() throws Exception {
        AppHarness app = new AppHarness("1001", "secret");
        // Port 0 lets the stub bind any free port; getPort then gives the bound one, which goes
        // into the published update link.
        HttpServerStub http = new HttpServerStub(0);
        http.start();
        // The bytes begin with the zip signature an APK file has; they only need to come back
        // unchanged in the installed file.
        byte[] apk = {'P', 'K', 3, 4, 1, 2, 3};
        http.updates.put("driver.apk", apk);
        // a version newer than the one the app reports at logon
        app.server.publishUpdate(1, "http://127.0.0.1:" + http.getPort() + "/update/driver.apk");
        // The download's destination lies under the public Downloads directory, which must exist
        // before Files.write can create the file in it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // Robolectric numbers downloads from 0, the system's download provider from 1: one download before ours
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Enqueued before app.start(), so the waits below expect more than one request and read
        // the app's download at the next id.
        manager.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1/other")));
        // The finally block stops the harness and the HTTP stub even when an assertion fails
        // halfway.
        try {
            app.start();
            app.connect();
            // the offer (75) opens as a screen of its own; its first button asks for the update (77)
            assertTrue("offer shown", app.waitFor(() -> shadowOf(app.activity.get()).peekNextStartedActivityForResult() != null, 15000));
            // getNextStartedActivityForResult removes the offer from the queue, so the later peek
            // sees only the progress window.
            Intent offer = shadowOf(app.activity.get()).getNextStartedActivityForResult().intent;
            ActivityController<ActivityCustomizing> screen = Robolectric.buildActivity(ActivityCustomizing.class, offer).setup();
            // Clicking the offer's first command is what sends the update request awaited on the
            // next line.
            screen.get().findViewById(R.id.ca_b_first_command).performClick();
            assertNotNull("update asked for", app.server.awaitPacket(DispatchServer.UPDATE_REQUEST, 10000));
            // the progress window that follows has one button, its cancel (99)
            assertTrue(app.waitFor(() -> shadowOf(app.activity.get()).peekNextStartedActivityForResult() != null, 5000));
            ActivityController<ActivityCustomizing> progress = Robolectric.buildActivity(ActivityCustomizing.class,
                    shadowOf(app.activity.get()).getNextStartedActivityForResult().intent).setup();
            TextView cancel = progress.get().findViewById(R.id.b_first_command);
            assertEquals("Отменить", cancel.getText().toString());
            // A hidden extra container shows that the progress window offers the cancel command
            // alone.
            assertEquals(View.GONE, progress.get().findViewById(R.id.first_command_extra_container).getVisibility());

            // the link (76) goes to the DownloadManager; the system downloads it and reports completion
            ShadowDownloadManager downloads = shadowOf(manager);
            // More than one request counts, because the unrelated download queued earlier is
            // already the first.
            assertTrue("download queued", app.waitFor(() -> downloads.getRequestCount() > 1, 10000));
            long id = 1;
            // Robolectric's download manager fetches nothing, so the test reads the request's URI
            // from the HTTP stub and writes the bytes to the request's destination itself, as the
            // system would.
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            File file = new File(request.getDestination().getPath());
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.write(file.toPath(), in.readAllBytes());
            }
            // The completion broadcast carries id 1, so the app can match it to the download it
            // enqueued.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

            // and the installer is asked to install the downloaded file
            Intent install = null;
            // Polls for up to 5 s: each pass idles 200 ms through waitFor with a condition that is
            // never true, then drains every activity the application started and keeps the
            // ACTION_VIEW one.
            long end = System.currentTimeMillis() + 5000;
            while (install == null && System.currentTimeMillis() < end) {
                app.waitFor(() -> false, 200);
                for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                    if (Intent.ACTION_VIEW.equals(started.getAction())) install = started;
            }
            assertNotNull("installer started", install);
            // The installer is recognised by the Android package archive MIME type on the view
            // intent.
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The file the installer is pointed at must hold exactly the bytes the HTTP stub
            // served.
            assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
            screen.pause().stop().destroy();
            // One click on cancel is expected to stop the service by itself, finish the launcher
            // and finish the progress window, checked in that order below.
            cancel.performClick();
            assertTrue("the update is cancelled and the program stops", shadowOf(app.service.get()).isStoppedBySelf());
            assertTrue("the launcher closes with it", app.waitFor(() -> app.activity.get().isFinishing(), 5000));
            assertTrue("the update window closes too", app.waitFor(() -> progress.get().isFinishing(), 5000));
        } finally {
            app.stop();
            http.stop();
        }
    }
}
