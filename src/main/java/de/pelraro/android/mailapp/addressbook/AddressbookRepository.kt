package de.pelraro.android.mailapp.addressbook

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import de.pelraro.android.mailapp.addressbook.model.AddressbookDto
import de.pelraro.android.mailapp.addressbook.model.Contact
import de.pelraro.android.mailapp.addressbook.model.DeleteContactsResponse
import de.pelraro.android.mailapp.addressbook.model.MailDeAddressbook
import de.pelraro.android.mailapp.login.model.Account
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Cache, refresh date and listing are scoped to an Account, while contact images are keyed only by
 * contact id.
 */
interface AddressbookRepository {

    // Address Book
    fun setAddressBookLoading(loading: Boolean)
    /** True while the address book is being loaded from the server. */
    fun getLoading(): MutableLiveData<Boolean>
    /** Puts the phone's own contacts into contactsLive (as googleContacts). */
    fun loadAndroidAddressbook(contactsLive: MutableLiveData<MailDeAddressbook?>)
    /** Deletes contacts on the server; contactIds as the API takes them. */
    suspend fun deleteAddressbookContacts(contactIds: String,
                                          successCallback: (DeleteContactsResponse) -> Unit,
                                          errorCallback: ((String) -> Unit))
    fun readContactsFromCache(account: Account): ArrayList<Contact>
    fun writeAddressBookToCache(account: Account, contactList: ArrayList<Contact>)
    fun getRefreshDate(account: Account): Long?
    fun setRefreshDate(account: Account, timeStamp: Long)
    suspend fun listAddressBook(account: Account): Result<AddressbookDto>

    // Contact Icons
    fun readImage(contactId: String): Bitmap?
    fun writeImage(contactId: String, bitmap: Bitmap): File?
    suspend fun downloadImage(url: String): Bitmap?
    suspend fun getPictureOfContact(account: Account, contactId: String): Call<ResponseBody>

}
