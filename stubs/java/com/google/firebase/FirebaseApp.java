// Plain stand-in for Firebase's FirebaseApp (no registry serves Firebase at a version with these
// classes): initializeApp only keeps the context and the options; nothing connects anywhere.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;
    private final FirebaseOptions options;

    private FirebaseApp(Context context, FirebaseOptions options) {
        this.context = context;
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        // Replaces any earlier app, where Firebase throws IllegalStateException when the default
        // app already exists.
        instance = new FirebaseApp(context, options);
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
