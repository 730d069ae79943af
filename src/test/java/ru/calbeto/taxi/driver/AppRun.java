package ru.calbeto.taxi.driver;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start outside the tests (README: `mvn -B -q test-compile exec:exec`): the launcher
 * under Robolectric, logging in to the dispatch stand-in with the login and password given as
 * -Dlogin / -Dpassword (the stand-in's account is 1001 / secret), and printing what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        AppHarness app = new AppHarness(System.getProperty("login", "1001"), System.getProperty("password", "secret"));
        app.start();
        System.out.println("Shown: " + app.shownFragment().getClass().getSimpleName());
        app.connect();
        // awaitPacket gives null when no such frame arrives in time, which prints false.
        System.out.println("Connect pressed; logon sent: " + (app.server.awaitPacket(0, 15000) != null));
        // The wait's result is ignored, so the next line prints whatever is shown, which may still
        // be the login screen.
        app.waitFor(() -> !(app.shownFragment() instanceof ru.calbeto.taxi.driver.commands.LoginFragment), 10000);
        System.out.println("Shown: " + app.shownFragment().getClass().getSimpleName());
        app.stop();
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppRun.class);
        // Only the failures' stack traces are printed; a passing run prints nothing here.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Robolectric's threads keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
