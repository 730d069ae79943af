// Plain stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (not served by any registry):
// schedule only keeps the jobs it is given; nothing runs them.
package com.firebase.jobdispatcher;

import java.util.ArrayList;
import java.util.List;

public class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;

    private final Driver driver;
    private final List<Job> scheduled = new ArrayList<Job>();

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Always succeeds and only stores the job. The library checks the job and hands it to its
     * driver.
     */
    public synchronized int schedule(Job job) {
        scheduled.add(job);
        return SCHEDULE_RESULT_SUCCESS;
    }
}
