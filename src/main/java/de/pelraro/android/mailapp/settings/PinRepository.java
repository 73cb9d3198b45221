package de.pelraro.android.mailapp.settings;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import de.pelraro.android.mailapp.account.PinModel;
import de.pelraro.android.mailapp.app.MyLog;

/**
 * The PIN lock: whether it is on, the PIN and the failed tries (a PinModel kept in the app's
 * files), and whether the user has entered it in this run. While paused (the user briefly left for
 * another app on purpose), leaving the app does not lock it again.
 */
public class PinRepository {

    public interface AuthorizationListener {
        void onAuthorized();
    }

    private final File file;
    private PinModel model = new PinModel();
    private boolean authorized = false;
    private boolean pinProtectionPaused = false;
    private final List<AuthorizationListener> listeners = new ArrayList<>();

    public PinRepository(Context context) {
        file = new File(context.getFilesDir(), "pin");
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                model = (PinModel) in.readObject();
            } catch (Exception e) {
                MyLog.e("PinRepository", "unreadable: " + e);
            }
        }
    }

    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(model);
        } catch (Exception e) {
            MyLog.e("PinRepository", "not saved: " + e);
        }
    }

    /** Whether the PIN lock is switched on. */
    public boolean pinActive() {
        return model.isPinProtectionActive();
    }

    public boolean isPinProtectionActive() {
        return pinActive();
    }

    public void setPinProtectionActive(boolean active) {
        model.setPinProtectionActive(active);
        model.resetPinInputAttempts();
        save();
    }

    /** Sets a new PIN and switches the lock on; whoever set it counts as having entered it. */
    public void setPin(String pin) {
        model.setPin(pin);
        model.setPinProtectionActive(true);
        model.resetPinInputAttempts();
        authorized = true;
        save();
    }

    /** Whether the PIN must be asked for before the app may be used. */
    public boolean isLocked() {
        return pinActive() && !authorized;
    }

    /** Checks an entered PIN: a match unlocks and tells the listeners, a miss counts a failed try. */
    public boolean checkPin(String pin) {
        if (model.getPin() != null && !model.getPin().isEmpty() && model.getPin().equals(pin)) {
            model.resetPinInputAttempts();
            save();
            authorized = true;
            for (AuthorizationListener listener : new ArrayList<>(listeners)) {
                listener.onAuthorized();
            }
            return true;
        }
        model.increasePinInputAttempts();
        save();
        return false;
    }

    public int getPinInputAttempts() {
        return model.getPinInputAttempts();
    }

    /** Called when the app goes to the background: the PIN is asked again unless paused. */
    public void lock() {
        if (!pinProtectionPaused) {
            authorized = false;
        }
    }

    public boolean getPinProtectionPaused() {
        return pinProtectionPaused;
    }

    public void setPinProtectionPaused(boolean paused) {
        pinProtectionPaused = paused;
    }

    public void addAuthorizationListener(AuthorizationListener listener) {
        listeners.add(listener);
    }

    public void removeAuthorizationListener(AuthorizationListener listener) {
        listeners.remove(listener);
    }
}
