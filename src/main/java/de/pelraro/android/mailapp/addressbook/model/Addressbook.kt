package de.pelraro.android.mailapp.addressbook.model

/** The account's address book as the server lists it. */
class Addressbook(val contacts: List<Contact>) {
    /** The contacts by their id, in list order; a repeated id keeps the last one. */
    fun getContactsById(): Map<String, Contact> = contacts.associateBy { it.mId }
}
