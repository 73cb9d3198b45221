package de.pelraro.android.mailapp.account;

import de.pelraro.android.mailapp.app.MailApp;

/** The older code's static door to the one PIN lock, MailApp's settings.PinRepository. */
public class PinRepository {
    public static boolean isPinProtectionActive() {
        return MailApp.getInstance().pinRepository.pinActive();
    }

    public static void setPinProtectionActive(boolean active) {
        MailApp.getInstance().pinRepository.setPinProtectionActive(active);
    }
}
