/*
 * Application subclass that, at startup, stores the application context in a static field and
 * initialises GpsListener with it.
 */
package ru.calbeto.taxi.driver.app;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatDelegate;

import ru.calbeto.location.GpsListener;

public class AppAplication extends Application {

    static {
        // Runs once when the class loads, before onCreate.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    static public Context appContext;

    /**
     * Returns null until onCreate has run.
     */
    static public Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        appContext = getApplicationContext();
        GpsListener.init(appContext);
    }

}
