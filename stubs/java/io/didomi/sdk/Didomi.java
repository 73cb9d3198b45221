// Stands in for the Didomi consent SDK (io.didomi.sdk, not served here): plain, without consent screens of its own.
package io.didomi.sdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

/**
 * The consent manager. It is initialized by the app when ads are set up; the user's choice is kept
 * in memory only. The preference screens of the real SDK are not there: showing them only logs.
 */
public class Didomi {
    private static final Didomi INSTANCE = new Didomi();

    private boolean initialized;
    private boolean agreedToAll;

    public static Didomi getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application) {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Whether the user still has to be asked for consent. */
    public boolean shouldConsentBeCollected() {
        return initialized && !agreedToAll;
    }

    public boolean setUserAgreeToAll() {
        agreedToAll = true;
        return true;
    }

    /** How many vendors (ad partners) consent is asked for. */
    public int getRequiredVendorCount() {
        return 0;
    }

    public void showPreferences(Activity activity) {
        showPreferences(activity, "purposes");
    }

    /** view is "purposes" or "vendors". */
    public void showPreferences(Activity activity, String view) {
        Log.i("Didomi", "preferences (" + view + ") requested; not available in this stand-in");
    }
}
