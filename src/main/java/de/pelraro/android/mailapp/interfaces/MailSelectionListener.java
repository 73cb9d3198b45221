package de.pelraro.android.mailapp.interfaces;

import de.pelraro.android.mailapp.mail.MailObject;

/** Told when a mail of a list is selected or deselected. */
public interface MailSelectionListener {
    void onMailSelected(MailObject mail, boolean selected);
}
