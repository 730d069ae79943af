// Plain stand-in for Firebase JobDispatcher's GooglePlayDriver (not served by any registry):
// keeps its context; there is no scheduler behind it here.
package com.firebase.jobdispatcher;

import android.content.Context;

/**
 * Unlike the library's driver, this one schedules nothing.
 */
public class GooglePlayDriver implements Driver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
