package de.pelraro.android.mailapp.addressbook

import androidx.lifecycle.ViewModel

/** Hands the contact to show from the navigator to ContactDetailsFragment (activity scope). */
class ContactDetailsViewModel : ViewModel() {
    var mContact: Contact? = null
}
