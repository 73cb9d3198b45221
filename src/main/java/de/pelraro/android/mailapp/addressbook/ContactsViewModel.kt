/*
 * Holds the address book as one LiveData and the actions on it. Both loaders write into contacts:
 * the mail.de list through its use case and the phone's contacts through the repository. Delete
 * and edit change contacts through their use cases, and the SMS and fax recipient maps are derived
 * from it. Contact and mail icons are built by suspend functions from initials worked out here.
 * Server-side deletion runs in viewModelScope and reports only through the callbacks it is given.
 */
package de.pelraro.android.mailapp.addressbook

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.pelraro.android.mailapp.addressbook.model.Contact
import de.pelraro.android.mailapp.addressbook.model.DeleteContactsResponse
import de.pelraro.android.mailapp.addressbook.model.MailDeAddressbook
import de.pelraro.android.mailapp.addressbook.model.Number
import de.pelraro.android.mailapp.addressbook.usecase.DeleteContactUseCase
import de.pelraro.android.mailapp.addressbook.usecase.EditContactUseCase
import de.pelraro.android.mailapp.addressbook.usecase.GetContactIconUseCase
import de.pelraro.android.mailapp.addressbook.usecase.GetMailIconUseCase
import de.pelraro.android.mailapp.addressbook.usecase.ListAppAddressbookUseCase
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.compose.ContactBubble
import de.pelraro.android.mailapp.login.usecase.UpdateAccountMeUseCase
import de.pelraro.android.mailapp.mails.list.model.MailHeader
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class ContactsViewModel @Inject constructor(
    private val updateAccountMeUseCase: UpdateAccountMeUseCase,
    private val listAppAddressbookUseCase: ListAppAddressbookUseCase,
    private val getMailIconUseCase: GetMailIconUseCase,
    private val getContactIconUseCase: GetContactIconUseCase,
    private val deleteContactUseCase: DeleteContactUseCase,
    private val editContactUseCase: EditContactUseCase
) : ViewModel() {

    /**
     * Shared by every method below; null means no address book has been loaded.
     */
    val contacts = MutableLiveData<MailDeAddressbook?>()

    fun loadMailDeAddressbook(forceApiUpdate: Boolean) {
        // The use case writes its result straight into contacts, so observers see it without a
        // return value.
        viewModelScope.launch {listAppAddressbookUseCase(forceApiUpdate, contacts)}
    }

    /**
     * this method loads the android address book
     */
    fun loadAndroidContacts() {
        MailApp.getInstance().addressbookRepository.loadAndroidAddressbook(contacts)
    }

    /**Deletes the contact with the given id and reports the result through the callbacks
     */
    fun deleteAddressbookContacts(
        contactId: String,
        successCallback: (payload: DeleteContactsResponse) -> Unit,
        errorCallback: (reason: String) -> Unit
    ) {
        // Launched in viewModelScope, so the request ends with the ViewModel and its callbacks are
        // not called after that.
        viewModelScope.launch {  deleteContactsRequest(contactId, successCallback, errorCallback)}
    }

    suspend fun getMailIcon(header: MailHeader, circleWidth: Float, textSize: Float):Bitmap? = getMailIconUseCase(header, circleWidth, textSize)

    suspend fun getContactsIcon(contact: Contact, circleWidth: Float, textSize: Float): Bitmap? {
        // An explicit initials value wins; otherwise the display name is used, and only when it is
        // empty are the first and last names used.
        val initials: String = when {
            contact.initials != null -> {
                contact.initials!!
            }
            contact.mDisplayName.isNotEmpty() -> {
                // The name is split on single spaces, so "Anna  Schmidt" gives ["Anna", "",
                // "Schmidt"] and then the initials "A?".
                val name = contact.mDisplayName.trim().split(" ")
                when {
                    // Only the first two words count: "anna maria schmidt" gives "AM".
                    name.size > 1 -> {
                        val firstInitial = if (name[0].isNotEmpty()) name[0].take(1).uppercase() else "?"
                        val lastInitial = if (name[1].isNotEmpty()) name[1].take(1).uppercase() else "?"
                        firstInitial + lastInitial
                    }
                    // A single word such as "anna" gives "A".
                    name[0].isNotEmpty() -> name[0].take(1).uppercase()
                    else -> "?"
                }
            }
            else -> {
                // With no display name, the result may be one letter, or empty when neither name
                // is set.
                val fn = if (!contact.mFirstname.isNullOrEmpty()) contact.mFirstname!!.take(1).uppercase() else ""
                val ln = if (!contact.mSurname.isNullOrEmpty()) contact.mSurname!!.take(1).uppercase() else ""
                fn+ln
            }
        }
        // The contact's stored initialsColor is passed along, so the circle colour does not depend
        // on the initials.
        return getContactIconUseCase(contact, initials, contact.initialsColor, circleWidth, textSize)
    }

    fun delete(contact: Contact) {
        deleteContactUseCase(contacts, contact)
    }

    fun update(contact: Contact, edit: Boolean) {
        editContactUseCase(contacts, contact, edit)
    }

    fun addressBookLoading(): LiveData<Boolean> {
        return MailApp.getInstance().addressbookRepository.getLoading()
    }

    private suspend fun deleteContactsRequest(
        contactId: String,
        successCallback: (payload: DeleteContactsResponse) -> Unit,
        errorCallback: (reason: String) -> Unit
    ) = MailApp.getInstance().addressbookRepository.deleteAddressbookContacts(contactId, successCallback, errorCallback)

    /** The contacts' mobile numbers as SMS recipient bubbles, by number. */
    fun getSmsContacts(): LiveData<Map<String, ContactBubble>> =
        contacts.map { bubbles(it, false) { contact -> contact.mMobilePhones } }

    /** The contacts' fax numbers as fax recipient bubbles, by number. */
    fun getFaxContacts(): LiveData<Map<String, ContactBubble>> =
        contacts.map { bubbles(it, true) { contact -> contact.mFaxes } }

    /**
     * Mail.de contacts are read before Google contacts. getOrPut keeps the first bubble for each
     * number, so a number found in both lists shows the mail.de contact's name. The map is a
     * LinkedHashMap, so it keeps that insertion order.
     */
    private fun bubbles(addressbook: MailDeAddressbook?, fax: Boolean, numbers: (Contact) -> List<Number>): Map<String, ContactBubble> {
        val result = LinkedHashMap<String, ContactBubble>()
        if (addressbook == null) return result
        for (contact in addressbook.mailDeContacts + addressbook.googleContacts) {
            for (number in numbers(contact)) {
                // Entries without a number are skipped rather than added under a null key.
                val data = number.mNumber ?: continue
                result.getOrPut(data) { ContactBubble(contact.mDisplayName, data, fax, !fax) }
            }
        }
        return result
    }
}
