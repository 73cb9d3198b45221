package de.pelraro.android.mailapp.addressbook.model

/**
 * A contact of the address book (from the server or the phone's own contacts); the same id means
 * the same contact.
 */
class Contact {
    var mId: String = ""
    var mDisplayName: String = ""
    var mFirstname: String? = null
    var mSurname: String? = null
    var initials: String? = null
    var initialsColor: String = "0"
    var googleContact: Boolean = false
    var mMailAddresses: ArrayList<MailAddress> = ArrayList()
    var mMobilePhones: ArrayList<Number> = ArrayList()
    var mFaxes: ArrayList<Number> = ArrayList()
    var pictureType: String? = null
    var pictureId: String? = null

    fun containsEmail(email: String?): Boolean =
        email != null && mMailAddresses.any { it.mMailAddress.equals(email, ignoreCase = true) }

    override fun equals(other: Any?): Boolean = other is Contact && other.mId == mId

    override fun hashCode(): Int = mId.hashCode()
}
