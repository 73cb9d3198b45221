package de.pelraro.android.mailapp.addressbook.usecase

import androidx.lifecycle.MutableLiveData
import de.pelraro.android.mailapp.addressbook.AddressbookRepository
import de.pelraro.android.mailapp.addressbook.model.Contact
import de.pelraro.android.mailapp.addressbook.model.MailDeAddressbook
import de.pelraro.android.mailapp.login.AccountRepository
import javax.inject.Inject

class EditContactUseCase @Inject constructor(
    private val accountRepository: AccountRepository,
    private val addressbookRepository: AddressbookRepository
) {

    /**
     * Edit/add a contact locally.
     *
     * @param contacts [MutableLiveData] to which the contact is to be added/to be changed.
     * @param contact contact that is to be added or to be changed
     * @param edit true if a contact is to be changed
     */
    operator fun invoke(contacts: MutableLiveData<MailDeAddressbook?>, contact: Contact, edit: Boolean) {
        contacts.value?.let { addressbook ->

            val contactList = addressbook.mailDeContacts

            if (edit) {
                // indexOf compares with equals, so the edited contact must equal the stored one;
                // only the first match is replaced.
                val index = contactList.indexOf(contact)

                // Editing a contact that is not in the list changes nothing, yet the list is still
                // cached and posted.
                if (index != -1)
                    contactList[index] = contact

            } else {
                // There is no check for an equal contact already present, so adding twice keeps
                // both.
                contactList.add(contact)
            }

            addressbookRepository.writeAddressBookToCache(
                accountRepository.selectedAccount,
                contactList
            )

            // The same address book instance is re-posted after its list was changed in place.
            contacts.postValue(addressbook)

        }
    }
}
