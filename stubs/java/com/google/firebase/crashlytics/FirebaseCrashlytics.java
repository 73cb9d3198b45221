// Stands in for Firebase Crashlytics (not served here): recorded exceptions go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("Crashlytics", "recorded", throwable);
    }

    /** Custom keys go to the log. */
    public void setCustomKeys(CustomKeysAndValues keysAndValues) {
        Log.i("Crashlytics", "custom keys " + keysAndValues.keysAndValues);
    }
}
