/*
 * Builds a contact icon bitmap in one of three ways, chosen by the contact's picture type. A
 * "custom" picture comes from the image cache or is downloaded from the server. A "template" icon
 * comes from the cache or from a download path picked from the account's template lists and the
 * app theme. Every other case draws the initials in a color from a ten-entry map. Downloaded
 * images are written back to the cache so that later calls return them before any network request.
 */
package de.pelraro.android.mailapp.addressbook.usecase

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.addressbook.AddressbookRepository
import de.pelraro.android.mailapp.addressbook.ImageHelper
import de.pelraro.android.mailapp.addressbook.model.Contact
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.login.AccountRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helping functions for icons.
 */
class GetContactIconUseCase @Inject constructor(
    private val accountRepository: AccountRepository,
    private val addressbookRepository: AddressbookRepository
) {

    /**
     * Filled once per instance in init from the app's color resources, keyed "0" to "9", so
     * initialsColor only matches if it is one of these ten strings.
     */
    private val initialsColorMap: HashMap<String, Int> = HashMap<String, Int>()

    init {
        initialsColorMap["0"] =
            ContextCompat.getColor(MailApp.getInstance(), R.color.initials_color_0)
        initialsColorMap["1"] =
            ContextCompat.getColor(MailApp.getInstance(), R.color.initials_color_1)
        initialsColorMap["2"] =
            ContextCompat.getColor(MailApp.getInstance(), R.color.initials_color_2)
        initialsColorMap["3"] =
            ContextCompat.getColor(MailApp.getInstance(), R.color.initials_color_3)
        initialsColorMap["4"] =
            ContextCompat.getColor(MailApp.getInstance(), R.color.initials_color_4)
        initialsColorMap["5"] =
            ContextCompat.getColor(MailApp.getInstance(), R.color.initials_color_5)
        initialsColorMap["6"] =
            ContextCompat.getColor(MailApp.getInstance(), R.color.initials_color_6)
        initialsColorMap["7"] =
            ContextCompat.getColor(MailApp.getInstance(), R.color.initials_color_7)
        initialsColorMap["8"] =
            ContextCompat.getColor(MailApp.getInstance(), R.color.initials_color_8)
        initialsColorMap["9"] =
            ContextCompat.getColor(MailApp.getInstance(), R.color.initials_color_9)
    }


    suspend operator fun invoke(
        contact: Contact?,
        initials: String,
        initialsColor: String,
        circleWidth: Float,
        textSize: Float
    ): Bitmap? {

        // load everything
        val account = accountRepository.selectedAccount
        addressbookRepository.readContactsFromCache(account)


        // A null contact, or a picture type other than "custom" and "template", falls through to
        // the initials branch.
        when (contact?.pictureType) {
            "custom" -> {
                val pic = addressbookRepository.readImage(contact.mId)

                if (pic != null)
                    return pic

                // On a cache miss the picture is downloaded. A failed download returns null here
                // rather than falling back to initials.
                return getPictureOfContact(contact.mId)
            }
            "template" -> {
                // send request to get icon
                val contactPictureId = contact.pictureId
                // The `!!` throws if the selected account has no `me` object.
                val me = accountRepository.selectedAccount.me!!
                val useDarkTheme = MailApp.getInstance().isDarkTheme
                val isFlexibleIcon = me.flexibleAddressbookTemplateIconIdsList.contains(contactPictureId)
                val isClassicIcon = me.addressbookTemplateIconIdsList.contains(contactPictureId)
                // Flexible is checked before classic, so an id listed in both uses the flexible
                // path, dark or light by theme. An id in neither list throws instead of returning
                // null.
                val contactIconPath = when {
                    isFlexibleIcon -> {
                        if (useDarkTheme) me.flexibleAddressbookTemplateIconPathDark!!
                        else me.flexibleAddressbookTemplateIconPathLight!!
                    }
                    isClassicIcon -> {
                        me.addressbookTemplateIconPath!!
                    }
                    else -> {
                        // The unmatched id, or "nullValue" when it is null, is stored as a
                        // Crashlytics custom key before the exception goes up to the caller.
                        FirebaseCrashlytics.getInstance().setCustomKeys(
                            CustomKeysAndValues.Builder()
                                .putString("pictureId", contact.pictureId ?: "nullValue")
                                .build()
                        )
                        throw IllegalArgumentException("PictureId not found in template")
                    }
                }

                // Plain concatenation, so a path "P/" and id 7 give "P/7.png". The path must
                // already end with its separator.
                val contactImagePath = "$contactIconPath$contactPictureId.png"

                // The "profiletemplate_" prefix keeps template icons apart from custom pictures,
                // which are cached under the bare contact id.
                val pic = addressbookRepository.readImage("profiletemplate_$contactPictureId")

                if (pic != null)
                    return pic

                val picBitmap = addressbookRepository.downloadImage(contactImagePath)

                // A null download leaves the when block and reaches the final null, not the
                // initials.
                if (picBitmap != null) {
                    addressbookRepository.writeImage("profiletemplate_$contactPictureId", picBitmap)
                    return picBitmap
                }
            }
            else -> {
                // An initialsColor outside the map yields null, so no icon is drawn.
                if (initialsColorMap.containsKey(initialsColor)) {
                    val color = initialsColorMap[initialsColor]!!
                    return ImageHelper.writeOnDrawable(initials, circleWidth, textSize, color)
                }
            }
        }

        return null
    }


    /**
     * @param contactId id of the contact whose profile picture is to be downloaded
     * @return Bitmap of the downloaded profile picture or null, if the download failed
     */
    private suspend fun getPictureOfContact(contactId: String): Bitmap? {
        // The call is run with the blocking execute(), so it is moved onto the IO dispatcher.
        return withContext(Dispatchers.IO) {
            val cached = addressbookRepository.readImage(contactId)

            MyLog.d("PicDebug getPictureOfContact $contactId ${cached != null}")

            if (cached != null) {
                return@withContext cached
            }

            val account = accountRepository.selectedAccount
            accountRepository.refresh(account)
            val call = addressbookRepository.getPictureOfContact(account, contactId)
            // execute() blocks and can throw on network errors. Nothing here catches that, so the
            // exception reaches the caller.
            val response = call.execute()
            val body = response.body()

            // An unsuccessful response, a missing body or bytes that are no image give null and
            // cache nothing.
            if (response.isSuccessful && body != null) {
                val bytes = body.bytes()
                // decodeByteArray returns null for bytes it cannot decode. That exits with null
                // before anything is written to the cache.
                val bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return@withContext null

                MyLog.d("PicDebug getPictureOfContact $contactId ${bytes.size} ${bm.width} ${bm.height}")

                addressbookRepository.writeImage(contactId, bm)
                return@withContext bm
            }
            return@withContext null
        }
    }
}
