// Plain stand-in for Firebase JobDispatcher's JobService (not served by any registry): a Service
// whose onStartJob / onStopJob subclasses override.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * Returns null, whereas the library's JobService gives its driver a binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
