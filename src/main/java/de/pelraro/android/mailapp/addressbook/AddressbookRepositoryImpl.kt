/*
 * Serves a mail app's address book from three sources: the server API, a per-account file and
 * memory cache, and the device's contacts provider. Server requests carry a bearer header built
 * from an account's access token; the callback-style methods first refresh the selected account
 * and then hand the call to NetworkController. Device contacts are read in three passes: one query
 * builds contacts keyed by ID, and two more attach email addresses and phone numbers to those
 * entries by contact ID. Cached contact lists, refresh timestamps and contact images are all keyed
 * by the account's mailMd5, and the loading flag is shared through one LiveData.
 */
package de.pelraro.android.mailapp.addressbook

import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.ContactsContract
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.addressbook.model.AddressbookDto
import de.pelraro.android.mailapp.addressbook.model.Contact
import de.pelraro.android.mailapp.addressbook.model.DeleteContactsResponse
import de.pelraro.android.mailapp.addressbook.model.GetContactResponse
import de.pelraro.android.mailapp.addressbook.model.MailAddress
import de.pelraro.android.mailapp.addressbook.model.MailDeAddressbook
import de.pelraro.android.mailapp.addressbook.model.Number
import de.pelraro.android.mailapp.api.AddressbookApi
import de.pelraro.android.mailapp.api.BasicApiResponse
import de.pelraro.android.mailapp.api.NetworkController
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.cache.Cache
import de.pelraro.android.mailapp.login.AccountRepository
import de.pelraro.android.mailapp.login.model.Account

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call

class AddressbookRepositoryImpl @Inject constructor(
    private val accountRepository: AccountRepository,
    private var addressbookApi: AddressbookApi) : AddressbookRepository {
    /**
     * Starts as false; getLoading hands out this same instance, so every observer sees each value
     * posted by setAddressBookLoading.
     */
    private val addressbookLoading = MutableLiveData<Boolean>(false)
    override fun getLoading(): MutableLiveData<Boolean> {
        return addressbookLoading
    }

    /**
     * Per-account timestamps keyed by mailMd5; an account with no entry yields null from
     * getRefreshDate.
     */
    private val refreshDates: HashMap<String, Long> = HashMap<String, Long>()
    /**
     * In-memory contact list per account keyed by mailMd5, filled by readContactsFromCache on its
     * first read and replaced by writeAddressBookToCache.
     */
    private val cachedContacts: HashMap<String, java.util.ArrayList<Contact>> = HashMap<String, java.util.ArrayList<Contact>>()

    override fun getRefreshDate(account: Account): Long? {
        return refreshDates.get(account.mailMd5)
    }

    override fun setRefreshDate(account: Account, timeStamp: Long) {
        refreshDates.put(account.mailMd5, timeStamp)
    }

    override fun setAddressBookLoading(loading: Boolean) {
        // postValue lets this be called from a background thread; observers receive the value
        // later on the main thread.
        addressbookLoading.postValue(loading)
    }

    /**
     * Queries the device contacts synchronously, then merges them into the current value: with no
     * value a new MailDeAddressbook with an empty first list is created, otherwise only
     * googleContacts is replaced on the existing object and its other contents are kept.
     */
    override fun loadAndroidAddressbook(contactsLive: MutableLiveData<MailDeAddressbook?>) {
        val googleContacts = readGoogleContacts()
        var contacts = contactsLive.value
        if (contacts == null) {
            contacts = MailDeAddressbook(ArrayList(), googleContacts)
        } else {
            contacts.googleContacts = googleContacts
        }

        // Posting the mutated existing object still notifies observers again.
        contactsLive.postValue(contacts)
    }

    override suspend fun listAddressBook(account: Account): Result<AddressbookDto> {
        // Uses the passed account's token as it is, without the refresh the callback-style methods
        // below do first.
        val bearerToken = "Bearer ${account.accessToken}"

        return addressbookApi.listAddressbook(bearerToken = bearerToken)
    }

    /**
     * Erzeugt eine Liste mit allen Google-Kontakten, die auf dem System verfügbar sind.
     * @return Liste mit Kontakten aus Google
     */
    private fun readGoogleContacts(): ArrayList<Contact> {
        // The base map has to be built first, because the two following passes only attach data to
        // contacts already in it, matched by contact ID.
        val googleContacts: Map<String, Contact> = readAllGoogleContacts()
        // jetzt noch alle Mail-Adressen hinzufügen
        addMailsToGoogleContacts(googleContacts)
        addNumbersToGoogleContacts(googleContacts)

        return ArrayList(googleContacts.values)
    }

    /**
     * Liest alle Google-Kontakt-Rohdaten aus.
     * @return Map mit allen Rohdaten, nach Kontakt-ID.
     */
    private fun readAllGoogleContacts(): Map<String, Contact> {
        var contact: Contact? = null
        var cursor: Cursor? = null
        val googleContacts = HashMap<String, Contact>()
        val contentResolver = MailApp.getInstance().contentResolver
        try {
            cursor = contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                null,
                null,
                null,
                "display_name_alt COLLATE NOCASE ASC"
            )

            // A null cursor ends the loop at once and yields an empty map.
            while (cursor != null && cursor.moveToNext()) {
                contact = Contact()
                val iID: Int = cursor.getColumnIndex(ContactsContract.Data._ID)
                val iDispName: Int = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME_ALTERNATIVE)
                val id = cursor.getString(iID)
                val dispName: String? = cursor.getString(iDispName)
                // Kotlin's hashCode on a null String gives 0, so unnamed contacts get "0";
                // otherwise a hash of -1234 gives abs 1234 and the string "4", so the value is a
                // single digit string.
                contact.initialsColor = "" + (kotlin.math.abs(dispName.hashCode()) % 10)
                contact.googleContact = true

                // Contacts without a name get a placeholder text from resources, while the
                // initials value above was still computed from the null name.
                if (dispName == null) {
                    contact.mDisplayName =
                        MailApp.get(R.string.addressbook_no_contact_name)
                } else {
                    contact.mDisplayName = dispName
                }
                contact.mId = id
                googleContacts[id] = contact
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            cursor?.close()
        }

        return googleContacts
    }

    /**
     * Alle Mail-Adressen hinzufügen...
     * @param googleContacts Map mit Rohdaten aller Google-Kontakte
     */
    private fun addMailsToGoogleContacts(googleContacts: Map<String, Contact>) {
        val projection = arrayOf(
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.CONTACT_ID,
            ContactsContract.CommonDataKinds.Email.DATA1, // Enthält Mail-Adresse
            ContactsContract.CommonDataKinds.Email.TYPE // TYPE_HOME / TYPE_WORK
        )

        // Queries every email row on the device, not only those of contacts in the map.
        val cursor = MailApp.getInstance().contentResolver.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            projection, null, null, null
        )

        if (cursor != null) {
            try {
                val iContactID: Int = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID)
                val iEMailAddress: Int = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1)
                val iMailType: Int = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)

                while (cursor.moveToNext()) {
                    val contactId = cursor.getString(iContactID)
                    val mail = MailAddress()
                    mail.mMailAddress = cursor.getString(iEMailAddress)
                    // Only TYPE_WORK counts as business; home, other and custom types all mark the
                    // address private.
                    mail.mIsPrivate =
                        cursor.getInt(iMailType) != ContactsContract.CommonDataKinds.Email.TYPE_WORK

                    // Mail rows arrive in no particular order and are matched to contacts by
                    // CONTACT_ID; a row whose contact is not in the map (e.g. added since the
                    // first query) is skipped.
                    val contact = googleContacts[contactId] ?: continue
                    contact.mMailAddresses.add(mail)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                cursor.close()
            }
        }
    }

    /**
     * Alle Rufnummern hinzufügen...
     * @param googleContacts Map mit Rohdaten aller Google-Kontakte
     */
    private fun addNumbersToGoogleContacts(googleContacts: Map<String, Contact>) {
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE
        )

        val cursor = MailApp.getInstance().contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            projection,
            null,
            null,
            null
        )

        // Column indices are looked up for each row, and a missing column (-1) leaves its value
        // null, so the row is skipped below or falls through the type checks.
        while (cursor != null && cursor.moveToNext()) {
            val iContactId: Int = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
            val iType: Int = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)
            val iNumber: Int = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            var messageType: Int? = null
            var messageNumber: String? = null
            var number: Number? = null

            if (iType != -1) {
                messageType = cursor.getInt(iType)
            }
            if (iNumber != -1) {
                messageNumber = cursor.getString(iNumber)
            }
            if (iContactId != -1) {
                val contactId = cursor.getString(iContactId)
                val contact = googleContacts[contactId]
                // Rows without a number, or for a contact not in the map, are skipped.
                if (contact == null || messageNumber == null) {
                    continue
                }

                when {
                    messageType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE -> {
                        number = Number()
                        number.mNumber = messageNumber
                        // In this branch messageType is TYPE_MOBILE, so the comparison with
                        // TYPE_WORK is true and mobile numbers are marked private.
                        number.mIsPrivate = ContactsContract.CommonDataKinds.Phone.TYPE_WORK != messageType
                        contact.mMobilePhones.add(number)
                    }
                    messageType == ContactsContract.CommonDataKinds.Phone.TYPE_MMS -> {
                        number = Number()
                        number.mNumber = messageNumber
                        number.mIsPrivate = true
                        contact.mMobilePhones.add(number)
                    }
                    messageType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE -> {
                        number = Number()
                        number.mNumber = messageNumber
                        number.mIsPrivate = false
                        contact.mMobilePhones.add(number)
                    }
                    messageType == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME -> {
                        number = Number()
                        number.mNumber = messageNumber
                        number.mIsPrivate = true
                        contact.mFaxes.add(number)
                    }
                    messageType == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK -> {
                        number = Number()
                        number.mNumber = messageNumber
                        number.mIsPrivate = false
                        contact.mFaxes.add(number)
                    }
                    messageType == ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX -> {
                        number = Number()
                        number.mNumber = messageNumber
                        // messageType is TYPE_OTHER_FAX here, so the comparison with TYPE_FAX_HOME
                        // is true and the number is marked private.
                        number.mIsPrivate = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME != messageType
                        contact.mFaxes.add(number)
                    }
                }
            }
        }

        cursor?.close()
    }

    /**
     * refresh runs on the selected account before its token is read into the header;
     * NetworkController.executeCall then receives the account together with the call and both
     * callbacks.
     */
    suspend fun getAddressbookContact(contactId: String,
                        successCallback: (GetContactResponse) -> Unit,
                        errorCallback: ((String) -> Unit)) {
        val activeAccount: Account = accountRepository.getSelectedAccount()
        accountRepository.refresh(activeAccount)
        val bearerToken = "Bearer ${activeAccount.accessToken}"
        val call = addressbookApi.getAddressbookContact(
            bearerToken = bearerToken,
            contactId = contactId)

        NetworkController.executeCall(activeAccount, call, successCallback, errorCallback)
    }

    /**
     * Same flow as getAddressbookContact; contactData holds the request parts by name and
     * uploadImage the picture part of the multipart request.
     */
    suspend fun addAddressbookContact(contactData: HashMap<String, RequestBody>,
                                uploadImage: MultipartBody.Part,
                        successCallback: (GetContactResponse) -> Unit,
                        errorCallback: ((String) -> Unit)) {
        val activeAccount: Account = accountRepository.getSelectedAccount()
        accountRepository.refresh(activeAccount)
        val bearerToken = "Bearer ${activeAccount.accessToken}"

        val call = addressbookApi.addAddressbookContact(
            bearerToken = bearerToken,
            contactData = contactData,
            uploadImage = uploadImage)

        NetworkController.executeCall(activeAccount, call, successCallback, errorCallback)
    }

    /**
     * Same flow as addAddressbookContact, sent through the edit endpoint of the API.
     */
    suspend fun editAddressbookContact(contactData: HashMap<String, RequestBody>,
                                uploadImage: MultipartBody.Part,
                         successCallback: (GetContactResponse) -> Unit,
                         errorCallback: ((String) -> Unit)) {
        val activeAccount: Account = accountRepository.getSelectedAccount()
        accountRepository.refresh(activeAccount)
        val bearerToken = "Bearer ${activeAccount.accessToken}"

        val call = addressbookApi.editAddressbookContact(
            bearerToken = bearerToken,
            contactData = contactData,
            uploadImage = uploadImage)

        NetworkController.executeCall(activeAccount, call, successCallback, errorCallback)
    }

    /**
     * Adds one address to a server contact; the reply is a BasicApiResponse rather than the
     * contact.
     */
    suspend fun addEmailToContact(contactId: String,
                            mailAddress: String,
                        successCallback: (BasicApiResponse) -> Unit,
                        errorCallback: ((String) -> Unit)) {
        val activeAccount: Account = accountRepository.getSelectedAccount()
        accountRepository.refresh(activeAccount)
        val bearerToken = "Bearer ${activeAccount.accessToken}"

        val call = addressbookApi.addEmailToContact(
            bearerToken = bearerToken,
            contactId = contactId,
            mailAddress = mailAddress)

        NetworkController.executeCall(activeAccount, call, successCallback, errorCallback)
    }

    /**
     * contactIds is one String that is passed through to the API unchanged.
     */
    override suspend fun deleteAddressbookContacts(contactIds: String,
                            successCallback: (DeleteContactsResponse) -> Unit,
                            errorCallback: ((String) -> Unit)) {
        val activeAccount: Account = accountRepository.getSelectedAccount()
        accountRepository.refresh(activeAccount)
        val bearerToken = "Bearer ${activeAccount.accessToken}"

        val call = addressbookApi.deleteAddressbookContacts(
            bearerToken = bearerToken,
            contactIds = contactIds)

        NetworkController.executeCall(activeAccount, call, successCallback, errorCallback)
    }

    /**
     * Returns the Retrofit Call without executing it; the caller runs it and handles the
     * ResponseBody.
     */
    override suspend fun getPictureOfContact(account: Account, contactId: String) : Call<ResponseBody> {
        val bearerToken = "Bearer ${account.accessToken}"

        return addressbookApi.getPictureOfContact(bearerToken, contactId)
    }

    /**
     * The memory entry is set before the file is written, so reads in this process see the list
     * even if the write fails; the map keeps this same list object, so later changes to it show up
     * in readContactsFromCache.
     */
    override fun writeAddressBookToCache(account: Account, contactList: ArrayList<Contact>) {
        val userId: String = account.mailMd5
        val file = Cache.getFile("addressbook", "addressbook", userId)

        cachedContacts.put(userId, contactList)
        // Stored as pretty-printed JSON text, which readContactsFromCache parses back from the
        // toString of what Cache.readObject returns.
        Cache.writeObject(file, GsonBuilder().setPrettyPrinting().create().toJson(contactList))
    }

    override fun readContactsFromCache(account: Account) : ArrayList<Contact> {
        // The file is read at most once per account key: after the first call the map entry,
        // possibly an empty list, is returned until writeAddressBookToCache replaces it.
        if (!cachedContacts.containsKey(account.mailMd5)) {
            val userId: String = account.mailMd5
            val contactList = ArrayList<Contact>()

            // An empty mailMd5 skips the file, and an empty list is cached under the empty key.
            if (!TextUtils.isEmpty(userId)) {
                val file = Cache.getFile("addressbook", "addressbook", userId)

                if (file.exists()) {
                    try {
                        // TypeToken keeps the generic element type, so Gson builds Contact objects
                        // instead of generic maps.
                        val listType: Type = object : TypeToken<java.util.ArrayList<Contact?>?>() {}.type
                        val stored: Any? = Cache.readObject(file)
                        if (stored != null) {
                            contactList.addAll(Gson().fromJson(stored.toString(), listType))
                        }
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                    }
                }
            }

            cachedContacts.put(account.mailMd5, contactList)
        }

        // The entry was put just above if it was missing, so the empty fallback only matters if
        // the map lacks the key.
        return cachedContacts.get(account.mailMd5) ?: ArrayList()
    }

    /**
     * Lese ein Bild aus dem File-Cache
     * @param contactId ID des Kontakts
     * @return das Bild
     */
    override fun readImage(contactId: String): Bitmap? {
        // Images are stored per contact as "<contactId>.png" in the addressbook folder of the
        // selected account.
        val activeAccount = accountRepository.getSelectedAccount()
        val userId: String = activeAccount.mailMd5
        val file = Cache.getFile("addressbook", contactId + ".png", userId)

        var bitmap: Bitmap? = null
        var input: InputStream? = null
        // Returns null when the file is missing, when reading throws, or when BitmapFactory cannot
        // decode the data.
        if (file.exists()) {
            try {
                input = FileInputStream(file)
                bitmap = BitmapFactory.decodeStream(BufferedInputStream(input))
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                input?.close()
            }
        }

        return bitmap
    }

    /**
     * Schreibe ein Bild in den File-Cache
     * @param contactId ID des Kontakts
     * @param bitmap Bild
     * @return die Cache-Datei des Bildes
     */
    override fun writeImage(contactId: String, bitmap: Bitmap): File {
        val activeAccount: Account = accountRepository.getSelectedAccount()
        val userId: String = activeAccount.mailMd5
        val file: File = Cache.getFile("addressbook", contactId + ".png", userId)
        var out: FileOutputStream? = null

        try {
            // If the parent folder exists, the image is written. If it is missing or null, mkdirs
            // is tried first, then createNewFile; only when both fail is the file returned without
            // writing.
            if ((file.parentFile == null || !file.parentFile.exists())
                && ((file.parentFile == null || !file.parentFile.mkdirs())
                && !file.createNewFile()))
            {
                return file
            }

            out = FileOutputStream(file)
            // The quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        } catch (ex: IOException) {
            // Only IOException is caught; the file object is returned in every case that does not
            // throw, even when nothing was written.
            ex.printStackTrace()
        } finally {
            out?.close()
        }

        return file
    }

    /**
     * Removes all cached files of the selected account through Cache.clearUserCache.
     */
    fun clear() {
        val activeAccount: Account = accountRepository.getSelectedAccount()
        val userId: String = activeAccount.mailMd5
        Cache.clearUserCache(userId)
    }

    /**
     * Lädt ein Bild von der http-Adresse url herunter
     * @param url URL des Bildes
     * @return Bild
     */
    override suspend fun downloadImage(url: String) : Bitmap {
        // Switches to the IO dispatcher so the blocking work in downloadImageBlock runs off the
        // caller's thread, and its Bitmap is returned to the suspended caller.
        return withContext(Dispatchers.IO) {
            downloadImageBlock(url)
        }
    }
}
