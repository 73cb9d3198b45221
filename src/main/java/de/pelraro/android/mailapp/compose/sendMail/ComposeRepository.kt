/*
 * Turns mails, drafts and postcards into multipart requests on ComposeApi, authorised with the
 * selected account's access token, and runs them synchronously with execute. Each text value
 * becomes a plain UTF-8 part, local files become file parts, and attachments already stored on the
 * server travel as one comma-separated id list. An exception ends in null, and an empty response
 * body also yields null, so callers cannot tell the two apart.
 */
package de.pelraro.android.mailapp.compose.sendMail

import de.pelraro.android.mailapp.api.BasicApiResponse
import de.pelraro.android.mailapp.api.ComposeApi
import de.pelraro.android.mailapp.app.FileHelper
import de.pelraro.android.mailapp.login.AccountRepository
import de.pelraro.android.mailapp.mail.Attachment
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/**
 * Sends mails and postcards of the selected account. The calls block: run them off the main
 * thread. A null answer means the request failed (no connection, no JSON).
 */
class ComposeRepository(val accountRepository: AccountRepository, val api: ComposeApi) {

    /** A mail as the compose screen hands it over; addresses comma-separated. */
    class OutgoingMail(
        val to: String, val cc: String, val bcc: String, val subject: String, val text: String,
        val attachments: List<Attachment>,
        val inReplyToFolder: String? = null, val inReplyToUniqueId: String? = null,
        val forwardedFolder: String? = null, val forwardedUniqueId: String? = null
    )

    /**
     * Read on each call, so a request uses the token of whichever account is selected at that
     * moment.
     */
    private fun bearer() = "Bearer " + accountRepository.selectedAccount.accessToken

    /**
     * A null value yields a null part, so optional fields such as the reply and forward references
     * simply stay null.
     */
    private fun part(value: String?): RequestBody? = value?.toRequestBody("text/plain; charset=utf-8".toMediaType())

    private fun filePart(name: String, file: File): MultipartBody.Part =
        MultipartBody.Part.createFormData(name, file.name, file.asRequestBody(FileHelper.getMediaType(file.name)))

    /**
     * Only attachments with a local file are uploaded, each as a part named attachment.
     */
    private fun localParts(attachments: List<Attachment>): ArrayList<MultipartBody.Part?> =
        ArrayList(attachments.filter { it.file != null }.map { filePart("attachment", it.file) })

    /**
     * Ids of attachments that have a storageFileId are joined, so ids a and b give "a,b"; when
     * none has one, the empty string becomes null.
     */
    private fun storageIds(attachments: List<Attachment>): String? =
        attachments.mapNotNull { it.storageFileId }.joinToString(",").ifEmpty { null }

    fun sendMail(mail: OutgoingMail): BasicApiResponse? = try {
        api.sendMail(
            bearer(), part(accountRepository.selectedAccount.email), part(mail.to), part(mail.cc), part(mail.bcc),
            part(mail.subject), part(mail.text), null, null, null, part(mail.inReplyToFolder),
            part(mail.inReplyToUniqueId), part(mail.forwardedFolder), part(mail.forwardedUniqueId), null,
            part(storageIds(mail.attachments)), localParts(mail.attachments)
        ).execute().body()
    } catch (e: Exception) {
        null
    }

    /** Saves the mail in Drafts; oldUniqueId is the draft it replaces (null for a new one). */
    fun saveAsDraft(mail: OutgoingMail, oldUniqueId: String?): SaveAsDraftResponse? = try {
        // Same fields as sendMail, plus the replaced draft's id before the file parts.
        api.saveMailAsDraft(
            bearer(), part(accountRepository.selectedAccount.email), part(mail.to), part(mail.cc), part(mail.bcc),
            part(mail.subject), part(mail.text), null, null, null, part(mail.inReplyToFolder),
            part(mail.inReplyToUniqueId), part(mail.forwardedFolder), part(mail.forwardedUniqueId), null,
            part(storageIds(mail.attachments)), part(oldUniqueId), localParts(mail.attachments)
        ).execute().body()
    } catch (e: Exception) {
        null
    }

    fun sendPostcard(sender: String, receiver: String, country: String?, text: String, image: File?): BasicApiResponse? = try {
        api.sendPostcard(
            bearer(), part(sender), part(receiver), part(country), part(text), part("0"), null,
            image?.let { filePart("image", it) }
        ).execute().body()
    } catch (e: Exception) {
        null
    }
}
