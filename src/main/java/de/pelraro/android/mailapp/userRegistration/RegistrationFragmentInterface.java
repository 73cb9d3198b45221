/*
 * Callbacks a registration host implements: setStep, onFragmentInteraction with a command, and
 * setAction.
 */
package de.pelraro.android.mailapp.userRegistration;

public interface RegistrationFragmentInterface {

    void setStep(int step);
    void onFragmentInteraction(String command);
    void setAction(boolean register);
}
