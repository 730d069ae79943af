// Plain stand-in for Firebase JobDispatcher's JobParameters (not served by any registry):
// what a started job is told about itself.
package com.firebase.jobdispatcher;

public interface JobParameters {

    String getTag();
}
