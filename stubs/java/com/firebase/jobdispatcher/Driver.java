// Plain stand-in for Firebase JobDispatcher's Driver (not served by any registry): what carries
// the scheduled jobs out.
package com.firebase.jobdispatcher;

/**
 * Empty here, whereas the library's Driver declares the scheduling methods.
 */
public interface Driver {
}
