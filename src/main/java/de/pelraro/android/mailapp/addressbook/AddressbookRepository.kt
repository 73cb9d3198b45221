package de.pelraro.android.mailapp.addressbook

import android.graphics.Bitmap
import de.pelraro.android.mailapp.addressbook.model.AddressbookDto
import de.pelraro.android.mailapp.addressbook.model.Contact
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
    fun readContactsFromCache(account: Account): ArrayList<Contact>?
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
