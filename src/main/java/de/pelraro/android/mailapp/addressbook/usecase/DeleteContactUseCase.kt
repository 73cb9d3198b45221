package de.pelraro.android.mailapp.addressbook.usecase

import androidx.lifecycle.MutableLiveData
import de.pelraro.android.mailapp.addressbook.AddressbookRepository
import de.pelraro.android.mailapp.addressbook.model.Contact
import de.pelraro.android.mailapp.addressbook.model.MailDeAddressbook
import de.pelraro.android.mailapp.login.AccountRepository
import javax.inject.Inject

class DeleteContactUseCase @Inject constructor(
    private val accountRepository: AccountRepository,
    private val addressbookRepository: AddressbookRepository
) {

    /**
     * Delete a contact locally.
     *
     * @param contacts [MutableLiveData] from which the contact is to be deleted.
     * @param contact contact that is to be deleted
     */
    operator fun invoke(contacts: MutableLiveData<MailDeAddressbook?>, contact: Contact) {
        // Nothing happens while the LiveData holds no address book: no cache write and no post.
        contacts.value?.let { addressbook ->

            val contactList = addressbook.mailDeContacts

            // Only the first contact equal to this one is removed; with no match the unchanged
            // list is still cached and posted.
            contactList.remove(contact)

            addressbookRepository.writeAddressBookToCache(
                accountRepository.selectedAccount,
                contactList
            )

            // The same, mutated address book instance is posted again so observers see the
            // removal.
            contacts.postValue(addressbook)
        }
    }
}
