/*
 * Runs the launcher against AppHarness's DispatchServer and checks what the main screen builds
 * from server data and how the app leaves. Tests seed tables before start so the data arrives with
 * the logon exchange, connect, wait for ConnectedFragment, then inspect its TabHost and grids, the
 * back-press exit, or the options-menu alarm. Grids fill asynchronously, so their contents are
 * polled with waitFor before they are read. The alarm test gives the app a position through
 * AppHarness.simulate, and the alarm packet must then carry that position.
 */
package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.calbeto.stubs.DispatchServer;
import ru.calbeto.taxi.driver.commands.ConnectedFragment;
import ru.calbeto.taxi.driver.commands.LoginFragment;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.adapter.HighlightPagedAdapter;
import ru.calbeto.taxi.driver.ui.adapter.PagedGridAdapter;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;

/** The launcher's screens: login, the main screen with its tabs and menu, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private AppHarness app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void mainScreenShowsTabsAndTheServersMenu() throws Exception {
        app = new AppHarness("1001", "secret");
        // table 74: the commands of the screen after logon; ids outside the printable ranges are screen commands
        app.server.addTableRow(74, 61, "На линии");
        app.server.addTableRow(74, 62, "Перерыв");
        // table 75: the areas' values, which the areas grid asks for with 67; table 1 names them
        app.server.addTableRow(75, 5, "");
        app.server.addTableRow(75, 6, "");
        // Table 1 gives the names, "Центр" and "Север", for area ids 5 and 6.
        app.server.addTableRow(1, 5, "Центр");
        app.server.addTableRow(1, 6, "Север");
        app.start();
        assertTrue("opens on the login screen", app.shownFragment() instanceof LoginFragment);
        app.connect();
        assertTrue(app.waitFor(() -> app.shownFragment() instanceof ConnectedFragment, 15000));

        android.view.View screen = app.shownFragment().getView();
        TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
        // Switching to each other tag proves the tab exists, since setCurrentTabByTag leaves the
        // current tab unchanged for an unknown tag.
        assertEquals("status", tabs.getCurrentTabTag());
        for (String tag : new String[] {"areas", "menu"}) {
            tabs.setCurrentTabByTag(tag);
            assertEquals(tag, tabs.getCurrentTabTag());
        }
        GridCellsView grid = (GridCellsView) screen.findViewById(R.id.menu_items);
        // a page of 3 x 3 cells; the cells past the commands stay empty
        assertTrue("menu grid filled from table 74", app.waitFor(() -> grid.getAdapter() != null
                && ((PagedGridAdapter) grid.getAdapter()).itemAt(0) != null, 10000));
        PagedGridAdapter cells = (PagedGridAdapter) grid.getAdapter();
        List<String> labels = new ArrayList<>();
        // Stops at the first empty cell; getCount counts the whole page, cells past the commands
        // included.
        for (int i = 0; i < cells.getCount() && cells.itemAt(i) != null; i++) {
            labels.add(cells.itemAt(i).text);
        }
        // The order follows table 74's rows.
        assertEquals(List.of("На линии", "Перерыв"), labels);
        HighlightPagedAdapter areas = (HighlightPagedAdapter) ((GridCellsView) screen.findViewById(R.id.areas_items)).getAdapter();
        assertTrue("areas grid filled from table 75", app.waitFor(() -> areas.itemAt(1) != null, 10000));
        // The cells carry the table rows' ids, 5 and 6, in order.
        assertEquals(List.of(5, 6), List.of(areas.itemAt(0).id, areas.itemAt(1).id));
        // the last tab is remembered for the next main screen (ConnectedFragment.currentTab)
        tabs.setCurrentTabByTag("status");
    }

    @Test
    public void exitAsksAndClosesTheService() throws Exception {
        app = new AppHarness("1001", "secret");
        app.start();
        app.connect();
        assertTrue(app.waitFor(() -> app.shownFragment() instanceof ConnectedFragment, 15000));

        // Back on the main screen asks first, rather than closing at once.
        app.activity.get().onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("asks first", dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the screen closes", app.waitFor(() -> app.activity.get().isFinishing(), 10000));
        // & 0xFF reads the byte as unsigned, since 166 does not fit a signed byte.
        DispatchServer.Frame exit = app.server.awaitPacket(58, 1000);
        assertNotNull("the service told the server first", exit);
        assertEquals(166, exit.byteValue(0) & 0xFF);
        // The service must have stopped itself and no longer be connected.
        assertTrue("service stopped", app.waitFor(() -> shadowOf(app.service.get()).isStoppedBySelf(), 5000));
        assertFalse(app.service.get().isConnected());
    }

    @Test
    public void alarmFromTheMenuIsConfirmedAndCleared() throws Exception {
        app = new AppHarness("1001", "secret");
        app.start();
        android.view.Menu menu = shadowOf(app.activity.get()).getOptionsMenu();
        // Item 8107 is the alarm; it is hidden until logon.
        assertFalse("no alarm before logon", menu.findItem(8107).isVisible());
        app.connect();
        assertTrue(app.waitFor(() -> app.shownFragment() instanceof ConnectedFragment, 15000));
        // A fix is fed in after logon; the alarm packet later carries these coordinates.
        AppHarness.simulate(AppHarness.fix(55.75, 37.61));
        assertTrue("the alarm is offered after logon", app.waitFor(() -> menu.findItem(8107).isVisible(), 5000));

        shadowOf(app.activity.get()).clickMenuItem(8107);
        DispatchServer.Frame raised = app.server.awaitPacket(DispatchServer.COMMAND, 5000);
        assertEquals(DispatchServer.ALARM, raised.byteValue(0));
        // Field 1 is present with 1 when the alarm is raised and absent when it is cleared, which
        // tells the two packets apart.
        assertEquals(1, raised.intValue(1));
        // Fields 254 and 253 carry the latitude and longitude of the fix fed in above.
        assertEquals(55.75, raised.doubleValue(254), 1e-9);
        assertEquals(37.61, raised.doubleValue(253), 1e-9);
        android.os.Vibrator vibrator = (android.os.Vibrator) app.service.get().getSystemService(android.content.Context.VIBRATOR_SERVICE);
        // The server's confirmation of the alarm must produce a 2000 ms vibration.
        assertTrue("the server's confirmation vibrates", app.waitFor(() -> shadowOf(vibrator).getMilliseconds() == 2000, 5000));
        // Once confirmed, the item's title switches, and the next click clears the alarm.
        assertTrue(app.waitFor(() -> "Отменить тревогу".equals(menu.findItem(8107).getTitle().toString()), 5000));

        shadowOf(app.activity.get()).clickMenuItem(8107);
        DispatchServer.Frame cleared = app.server.awaitPacket(DispatchServer.COMMAND, 5000);
        assertEquals(DispatchServer.ALARM, cleared.byteValue(0));
        assertFalse(cleared.has(1));
        // The title returns to "Тревога" only after the clearing is confirmed.
        assertTrue("cleared once confirmed", app.waitFor(() -> "Тревога".equals(menu.findItem(8107).getTitle().toString()), 5000));
    }
}
