/*
 * Picks the icon for a mail header by its trustedSender value. For "unknown", it finds the first
 * cached contact that holds the sender's address and hands that contact, with the header's
 * initials and color, to GetContactIconUseCase. Any other value names a trusted-sender icon. That
 * icon is read from the cache under that value, or downloaded from the account's icon path and
 * then cached.
 */
package de.pelraro.android.mailapp.addressbook.usecase

import android.graphics.Bitmap
import de.pelraro.android.mailapp.addressbook.AddressbookRepository
import de.pelraro.android.mailapp.addressbook.model.Contact
import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase
import de.pelraro.android.mailapp.login.AccountRepository
import de.pelraro.android.mailapp.mails.list.model.MailHeader
import javax.inject.Inject

class GetMailIconUseCase @Inject constructor(
    private val accountRepository: AccountRepository,
    private val addressbookRepository: AddressbookRepository,
    private val getContactIconUseCase: GetContactIconUseCase,
    private val hasNetwork: CheckHasNetworkUseCase
) {

    suspend operator fun invoke(
            header: MailHeader,
            circleWidth: Float,
            textSize: Float
    ): Bitmap? {

        val trustedSender = header.trustedSender

        if (trustedSender == "unknown") {
            // check contacts
            val senderEmail = header.fromEmail
            val allContacts =
                    addressbookRepository.readContactsFromCache(accountRepository.selectedAccount)

            var contact: Contact? = null

            // Only the first matching contact is used. With no match, contact stays null and the
            // contact icon use case draws initials.
            for (c in allContacts) {
                if (c.containsEmail(senderEmail)) {
                    contact = c
                    break
                }
            }

            val initials = header.initials
            val initialsColor = header.initialsColor

            return getContactIconUseCase(contact, initials, initialsColor, circleWidth, textSize)

        }

        // trusted sender
        else {

            // The `!!` throws if the selected account has no `me` object.
            val me = accountRepository.selectedAccount.me!!

            val trustedSenderIconPath = me.trustedSenderIconPath

            // no path so exit here
            if (trustedSenderIconPath == null)
                return null

            // For example, path "P/" and sender "x" give "P/x.png".
            val contactImagePath = trustedSenderIconPath + trustedSender + ".png"

            // check if we have a cached version
            val pic = addressbookRepository.readImage(trustedSender)

            if (pic != null)
                return pic

            val picBitmap = addressbookRepository.downloadImage(contactImagePath)


            // A failed download falls through to the final null. Nothing is cached, so the next
            // call tries to download again.
            if (picBitmap != null) {

                addressbookRepository.writeImage(trustedSender, picBitmap)
                return picBitmap
            }

        }

        return null
    }

}
