package de.pelraro.android.mailapp.addressbook

/** The older screens' name for the one contact model. */
typealias Contact = de.pelraro.android.mailapp.addressbook.model.Contact
