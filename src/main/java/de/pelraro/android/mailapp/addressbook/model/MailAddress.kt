/*
 * One e-mail address of a contact and whether it is private.
 */
package de.pelraro.android.mailapp.addressbook.model

class MailAddress {
    var mMailAddress: String? = null
    var mIsPrivate: Boolean = false
}
