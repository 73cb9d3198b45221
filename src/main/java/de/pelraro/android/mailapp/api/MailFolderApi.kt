/*
 * Declares the mail-folder endpoints: empty, delete, rename, create and list folders. All return
 * Call objects that the caller must execute or enqueue, and form fields with null values are left
 * out.
 */
package de.pelraro.android.mailapp.api

import de.pelraro.android.mailapp.mails.folders.MailFolderListResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface MailFolderApi {
    /**
     * folder is non-null here, while most other methods of this interface take nullable folder
     * fields.
     */
    @FormUrlEncoded
    @POST("mail/emptyfolder")
    fun emptyMailFolder(
        @Header(value = "Authorization") authorization_token: String?,
        @Field("folder") folder: String,
    ): Call<BasicApiResponse>

    @FormUrlEncoded
    @POST("mail/deletefolder")
    fun deleteMailFolder(
        @Header(value = "Authorization") authorization_token: String?,
        @Field("folder") folder: String,
    ): Call<BasicApiResponse?>

    /**
     * Sends the parent path together with the old and new names, not one full path.
     */
    @FormUrlEncoded
    @POST("mail/renamefolder")
    fun renameMailFolder(
        @Header(value = "Authorization") authorization_token: String?,
        @Field("folderPath") folderPath: String?,
        @Field("oldFolder") oldFolder: String?,
        @Field("folder") folder: String?,
    ): Call<BasicApiResponse?>

    @FormUrlEncoded
    @POST("mail/createfolder")
    fun createMailFolder(
        @Header(value = "Authorization") authorization_token: String?,
        @Field("folderPath") folderPath: String?,
        @Field("folder") folder: String?,
    ): Call<BasicApiResponse?>

    /**
     * A POST with no body fields; only the Authorization header is sent.
     */
    @POST("mail/getfolders")
    fun getEmailFolders(
        @Header(value = "Authorization") authorization_token: String?,
    ): Call<MailFolderListResponse?>
}
