/*
 * Holds an account's PIN settings: whether PIN protection is on, the PIN itself, and a count of
 * entry attempts that callers raise with increasePinInputAttempts and clear with
 * resetPinInputAttempts.
 */
package de.pelraro.android.mailapp.account;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PinModel implements Serializable {

	private static final long serialVersionUID = -1L;

	private boolean pinProtectionActive = false;
	private int pinInputAttempts = 0;
	private String pin = "";

	/**
	 * Writes the three fields in a fixed order (boolean, int, object); readObject must read them
	 * back in exactly this order and with the same types.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException{
		out.writeBoolean(pinProtectionActive);
		out.writeInt(pinInputAttempts);
		out.writeObject(pin);
	}

	/**
	 * A null pin that was written out comes back as null, because the String cast lets null
	 * through.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
		pinProtectionActive = in.readBoolean();
		pinInputAttempts = in.readInt();
		pin = (String) in.readObject();
	}
	public boolean isPinProtectionActive() {
		return pinProtectionActive;
	}

	public void setPinProtectionActive(boolean pinProtectionActive) {
		this.pinProtectionActive = pinProtectionActive;
	}

	public int getPinInputAttempts() {
		return pinInputAttempts;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public void resetPinInputAttempts() {
		this.pinInputAttempts = 0;
	}

	/**
	 * Nothing here caps or checks the count; any limit has to be applied by whoever reads
	 * getPinInputAttempts.
	 */
	public void increasePinInputAttempts() {
		pinInputAttempts++;
	}

}
