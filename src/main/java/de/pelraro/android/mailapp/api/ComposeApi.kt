/*
 * Declares the send endpoints for SMS, fax, postcard and mail, plus saving a mail as a draft.
 * Every method returns a Call, which the caller must execute or enqueue. sendSms is form-encoded.
 * The other methods are multipart, so the caller wraps each text value in a RequestBody, and
 * Retrofit skips any part whose value is null. Unnamed @Part parameters take MultipartBody.Part
 * values, which carry their own part name and file name.
 */
package de.pelraro.android.mailapp.api

import de.pelraro.android.mailapp.compose.sendMail.SaveAsDraftResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ComposeApi {
    /**
     * receivers is a single string, so several numbers must be joined by the caller.
     */
    @FormUrlEncoded
    @POST("message/sendsms")
    fun sendSms(
        @Header(value = "Authorization") authorization_token: String?,
        @Field(value = "from") from: String?,
        @Field(value = "receivers") receivers: String?,
        @Field(value = "text") text: String?,
    ): Call<BasicApiResponse?>

    /**
     * Both fileId and image are nullable parts, so a request can carry a stored file id, an
     * uploaded image, both or neither.
     */
    @Multipart
    @POST("message/sendfax")
    fun sendFax(
        @Header(value = "Authorization") authorization_token: String?,
        @Part(value = "receivers") receivers: RequestBody?,
        @Part(value = "text") text: RequestBody?,
        @Part(value = "coverActive") coverActive: RequestBody?,
        @Part(value = "coverSenderBox") coverSenderBox: RequestBody?,
        @Part(value = "coverReceiverBox") coverReceiverBox: RequestBody?,
        @Part(value = "coverSubject") coverSubject: RequestBody?,
        @Part(value = "fileId") fileId: RequestBody?,
        @Part image: MultipartBody.Part?,
    ): Call<BasicApiResponse?>

    /**
     * Has the same fileId-or-image pair as sendFax; demo is one more text part whose value the
     * caller sets.
     */
    @Multipart
    @POST("message/sendpostcard")
    fun sendPostcard(
        @Header(value = "Authorization") authorization_token: String?,
        @Part(value = "sender") sender: RequestBody?,
        @Part(value = "receiver") receiver: RequestBody?,
        @Part(value = "receiverCountry") receiverCountry: RequestBody?,
        @Part(value = "text") text: RequestBody?,
        @Part(value = "demo") demo: RequestBody?,
        @Part(value = "fileId") fileId: RequestBody?,
        @Part image: MultipartBody.Part?,
    ): Call<BasicApiResponse?>

    /**
     * Retrofit adds each element of attachments as its own part and skips null elements or a null
     * list. The reply and forward references are sent as folder plus unique id pairs.
     */
    @Multipart
    @POST("mail/send")
    fun sendMail(
        @Header(value = "Authorization") authorization_token: String?,
        @Part(value = "from") from: RequestBody?,
        @Part(value = "to") to: RequestBody?,
        @Part(value = "cc") cc: RequestBody?,
        @Part(value = "bcc") bcc: RequestBody?,
        @Part(value = "subject") subject: RequestBody?,
        @Part(value = "bodyText") bodyText: RequestBody?,
        @Part(value = "bodyHtml") bodyHtml: RequestBody?,
        @Part(value = "prio") prio: RequestBody?,
        @Part(value = "inReplyTo") inReplyTo: RequestBody?,
        @Part(value = "inReplyToFolder") inReplyToFolder: RequestBody?,
        @Part(value = "inReplyToUniqueId") inReplyToUniqueId: RequestBody?,
        @Part(value = "forwardedFolder") forwardedFolder: RequestBody?,
        @Part(value = "forwardedUniqueId") forwardedUniqueId: RequestBody?,
        @Part(value = "dispositionNotification") mailDispositionNotification: RequestBody?,
        @Part(value = "storageFileIds") storageFileIds: RequestBody?,
        @Part attachments: ArrayList<MultipartBody.Part?>?,
    ): Call<BasicApiResponse?>

    /**
     * Takes every part that sendMail takes, plus oldUniqueIds, and returns SaveAsDraftResponse
     * instead of BasicApiResponse. A part added to sendMail is not sent with drafts unless it is
     * added here too.
     */
    @Multipart
    @POST("mail/saveasdraft")
    fun saveMailAsDraft(
        @Header(value = "Authorization") authorization_token: String?,
        @Part(value = "from") from: RequestBody?,
        @Part(value = "to") to: RequestBody?,
        @Part(value = "cc") cc: RequestBody?,
        @Part(value = "bcc") bcc: RequestBody?,
        @Part(value = "subject") subject: RequestBody?,
        @Part(value = "bodyText") bodyText: RequestBody?,
        @Part(value = "bodyHtml") bodyHtml: RequestBody?,
        @Part(value = "prio") prio: RequestBody?,
        @Part(value = "inReplyTo") inReplyTo: RequestBody?,
        @Part(value = "inReplyToFolder") inReplyToFolder: RequestBody?,
        @Part(value = "inReplyToUniqueId") inReplyToUniqueId: RequestBody?,
        @Part(value = "forwardedFolder") forwardedFolder: RequestBody?,
        @Part(value = "forwardedUniqueId") forwardedUniqueId: RequestBody?,
        @Part(value = "dispositionNotification") mailDispositionNotification: RequestBody?,
        @Part(value = "storageFileIds") storageFileIds: RequestBody?,
        @Part(value = "oldUniqueIds") oldUniqueIds: RequestBody?,
        @Part attachments: ArrayList<MultipartBody.Part?>?,
    ): Call<SaveAsDraftResponse?>
}
