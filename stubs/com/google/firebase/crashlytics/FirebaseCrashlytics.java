// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which these
// machines can't have: a plain stand-in that writes log lines to android.util.Log, not the
// library. Nothing is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Writes each Crashlytics log line to logcat under the tag "FirebaseCrashlytics". */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d("FirebaseCrashlytics", message);
    }
}
