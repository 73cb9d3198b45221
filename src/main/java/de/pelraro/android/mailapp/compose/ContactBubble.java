package de.pelraro.android.mailapp.compose;

import android.content.res.Resources;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.app.MailApp;

/**
 * A recipient shown as a bubble in a BubbleTextView: a name and its address or number. For a fax
 * or mobile number, clearedData is the number in international form with a "00" prefix
 * ("+41 44 555 01 01" and "044 555 01 01" in a Swiss build both give "0041445550101"); for a mail
 * address it is the trimmed address.
 */
public class ContactBubble {
    public final String name;
    public final String data;
    public final boolean isFax;
    public final boolean isMobile;
    public final String clearedData;

    public ContactBubble(String name, String data, boolean isFax, boolean isMobile) {
        this.name = name.trim();
        this.data = data.trim();
        this.isFax = isFax;
        this.isMobile = isMobile;
        this.clearedData = isFax || isMobile ? clearNumber(this.data) : this.data;
    }

    /** What the bubble shows: the name, or the address or number when there is no name. */
    public String getLabel() {
        return name.isEmpty() ? data : name;
    }

    /** Whether clearedData is a plausible international number (00, country code, 6+ digits). */
    public boolean isValidNumber() {
        return clearedData.matches("00[1-9][0-9]{5,16}");
    }

    private static String clearNumber(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        if (number.startsWith("+")) {
            return "00" + digits;
        }
        if (digits.startsWith("00") || !digits.startsWith("0")) {
            return digits;
        }
        // A national number: the brand's country code replaces the leading 0.
        return countryPrefix() + digits.substring(1);
    }

    private static String countryPrefix() {
        Resources resources = MailApp.getInstance().getResources();
        if (resources.getBoolean(R.bool.mail_ch)) {
            return "0041";
        } else if (resources.getBoolean(R.bool.mail_fr)) {
            return "0033";
        } else if (resources.getBoolean(R.bool.mail_co_uk)) {
            return "0044";
        }
        return "0049";
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
