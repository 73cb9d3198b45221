package de.pelraro.android.mailapp.compose

import androidx.lifecycle.ViewModel
import de.pelraro.android.mailapp.mail.Attachment

/** State of the new-mail screen: the attachments of the mail being written. */
class NewMailViewModel : ViewModel() {
    @JvmField
    val attachments: MutableList<Attachment> = ArrayList()

    fun removeAttachment(attachment: Attachment?) {
        attachments.remove(attachment)
    }

    /** Forgets the mail being written, e.g. once another account has been added and selected. */
    fun clearCurrentMail() {
        attachments.clear()
    }
}
