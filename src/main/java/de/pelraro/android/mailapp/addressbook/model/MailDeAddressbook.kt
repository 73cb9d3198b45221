package de.pelraro.android.mailapp.addressbook.model

/** The address book: the account's contacts and those of the phone. */
class MailDeAddressbook(var mailDeContacts: ArrayList<Contact>, var googleContacts: ArrayList<Contact>)
