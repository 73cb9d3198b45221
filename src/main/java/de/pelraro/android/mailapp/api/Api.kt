/*
 * Retrofit declarations of three form-encoded POST calls: two downloads that hand over their raw
 * body, and one mail view parsed into ResponseRawObject. Both downloads take the bearer header
 * from the caller.
 */
package de.pelraro.android.mailapp.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Streaming

/** Downloads of the older code, through NetworkHelper's client. */
interface Api {
    /**
     * Streaming keeps Retrofit from reading the whole attachment into memory first; the caller
     * reads the body from the stream and closes it.
     */
    @Streaming
    @FormUrlEncoded
    @POST("mail/downloadattachment")
    fun downloadAttachment(
        @Header("Authorization") token: String,
        @Field("folder") folder: String,
        @Field("uniqueId") uid: String,
        @Field("section") section: String
    ): Call<ResponseBody>

    /** One mail with its header; the token is put in by NetworkHelper's client. */
    @FormUrlEncoded
    @POST("mail/view")
    fun getMailHeader(
        @Header("AuthorizationEmail") email: String,
        @Field("folder") folder: String,
        @Field("uniqueId") uid: String,
        @Field("withHeader") withHeader: Int
    ): Call<ResponseRawObject?>

    /**
     * Same pattern as downloadAttachment: a file id in, a streamed body out.
     */
    @Streaming
    @FormUrlEncoded
    @POST("storage/downloadfile")
    fun downloadStorageFile(
        @Header("Authorization") token: String,
        @Field("id") fileId: String
    ): Call<ResponseBody>
}
