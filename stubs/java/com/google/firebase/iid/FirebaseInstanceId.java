// Plain stand-in for Firebase's FirebaseInstanceId (no registry serves Firebase at a version with
// these classes): no push service here, so there is no token.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        // Always null, because nothing in this stub ever sets the token.
        return token;
    }
}
