/*
 * Loads the selected account's address book into the given LiveData, first from the local cache
 * and then, if needed, from the API. The API is called only when the network is up and either the
 * cache is older than one hour, has no refresh date, or the caller forces an update. A successful
 * fetch writes the contacts to the cache, stores a new refresh date and publishes the contacts
 * again. The repository's loading flag is set before the request and cleared again on the error
 * return and on success.
 */
package de.pelraro.android.mailapp.addressbook.usecase

import androidx.lifecycle.MutableLiveData
import de.pelraro.android.mailapp.addressbook.AddressbookRepository
import de.pelraro.android.mailapp.addressbook.mapper.toAddressbook
import de.pelraro.android.mailapp.addressbook.model.AddressbookDto
import de.pelraro.android.mailapp.addressbook.model.Contact
import de.pelraro.android.mailapp.addressbook.model.MailDeAddressbook
import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase
import de.pelraro.android.mailapp.login.AccountRepository
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class ListAppAddressbookUseCase @Inject constructor(
    private val accountRepository: AccountRepository,
    private val addressbookRepository: AddressbookRepository,
    private val hasNetwork: CheckHasNetworkUseCase,
) {

    /**
     * forceApiUpdate skips only the freshness check, not the account or network checks;
     * contactsLive can receive a cached list followed by a fetched one.
     */
    suspend operator fun invoke(forceApiUpdate: Boolean, contactsLive: MutableLiveData<MailDeAddressbook?>) {
        MyLog.d(null)

        // Keeps an existing MailDeAddressbook and replaces only its mailDeContacts, so the
        // object's other list is kept; with no value yet it creates one whose second list is
        // empty. postValue lets this run off the main thread.
        fun setContacts(mailDeContacts: ArrayList<Contact>) {
            val addressbook = contactsLive.value
            if (addressbook == null) {
                contactsLive.postValue(MailDeAddressbook(mailDeContacts, arrayListOf()))
            } else {
                addressbook.mailDeContacts = mailDeContacts
                contactsLive.postValue(addressbook)
            }
        }
        // With no selected account, nothing is read and contactsLive is left as it was.
        if (!accountRepository.hasSelectedAccount()) return
        val account = accountRepository.getSelectedAccount()
        val cacheTimeout = TimeUnit.HOURS.toMillis(1)
        val contacts = addressbookRepository.readContactsFromCache(account)
        setContacts(contacts)
        // Offline, the caller is left with the cached contacts only.
        if (!hasNetwork()) return

        // Skip the API call while the cached address book is still fresh, unless forced
        val currentTime = System.currentTimeMillis()
        val loadDate = addressbookRepository.getRefreshDate(account)
        // Example: if the refresh date is 10:00, at 10:59 the sum 10:00 plus 3,600,000 ms is still
        // at or after now, so it returns; at 11:01 it fetches. A null date always fetches.
        if (!forceApiUpdate && loadDate != null && loadDate + cacheTimeout >= currentTime) {
            return
        }

        addressbookRepository.setAddressBookLoading(true)
        accountRepository.refresh(account)

        val listAddressBook: Result<AddressbookDto> = addressbookRepository.listAddressBook(account)
        val error = listAddressBook.getOrNull()?.error
        // A successful Result can still carry an error in the DTO; both cases clear the loading
        // flag and keep the cached contacts in contactsLive.
        if (listAddressBook.isFailure || error != null) {
            addressbookRepository.setAddressBookLoading(false)
            return
        }
        val addressbookDto = listAddressBook.getOrThrow()
        val addressbook = addressbookDto.toAddressbook()

        // The list is built from the values of the map returned by getContactsById, so its order
        // follows that map's iteration order.
        val contactList = ArrayList(addressbook.getContactsById().values)
        addressbookRepository.setRefreshDate(account, System.currentTimeMillis())
        addressbookRepository.writeAddressBookToCache(account, contactList)
        addressbookRepository.setAddressBookLoading(false)
        setContacts(contactList)
    }
}
