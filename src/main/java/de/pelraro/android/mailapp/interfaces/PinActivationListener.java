package de.pelraro.android.mailapp.interfaces;

/** Told by the PIN input screen whether PIN protection is now on or off. */
public interface PinActivationListener {
    void onPinActivationChanged(boolean active);
}
