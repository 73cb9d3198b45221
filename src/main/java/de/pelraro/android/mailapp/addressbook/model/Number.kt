package de.pelraro.android.mailapp.addressbook.model

/** A phone or fax number of a contact. */
class Number {
    var mNumber: String? = null
    var mIsPrivate: Boolean = false
}
