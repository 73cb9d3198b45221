package de.pelraro.android.mailapp.compose

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.pelraro.android.mailapp.api.ApiResponse
import de.pelraro.android.mailapp.compose.sendMail.ComposeRepository
import de.pelraro.android.mailapp.compose.sendMail.ComposeRepository.OutgoingMail
import de.pelraro.android.mailapp.mail.Attachment
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** State of the new-mail screen (the attachments of the mail being written) and its sending. */
@HiltViewModel
class NewMailViewModel @Inject constructor(val repository: ComposeRepository) : ViewModel() {
    @JvmField
    val attachments: MutableList<Attachment> = ArrayList()

    fun removeAttachment(attachment: Attachment?) {
        attachments.remove(attachment)
    }

    /** Forgets the mail being written, e.g. once another account has been added and selected. */
    fun clearCurrentMail() {
        attachments.clear()
    }

    /** Sends the mail; done gets the answer (null when the request failed) on the main thread. */
    fun send(mail: OutgoingMail, done: (ApiResponse?) -> Unit) = run(done) { repository.sendMail(mail) }

    fun saveAsDraft(mail: OutgoingMail, oldUniqueId: String?, done: (ApiResponse?) -> Unit) =
        run(done) { repository.saveAsDraft(mail, oldUniqueId) }

    fun sendPostcard(sender: String, receiver: String, country: String?, text: String, image: java.io.File?, done: (ApiResponse?) -> Unit) =
        run(done) { repository.sendPostcard(sender, receiver, country, text, image) }

    private fun run(done: (ApiResponse?) -> Unit, call: () -> ApiResponse?) {
        viewModelScope.launch {
            done(withContext(Dispatchers.IO) { call() })
        }
    }
}
