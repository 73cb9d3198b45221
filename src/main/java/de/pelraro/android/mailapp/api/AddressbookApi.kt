/*
 * Declares the Retrofit endpoints for the address book: listing, reading, adding, editing and
 * deleting contacts, adding an email address and fetching a contact picture. Only listAddressbook
 * suspends and returns Result; the others return Call objects that the caller must execute or
 * enqueue. The bearer token is nullable, and Retrofit leaves out a header whose value is null.
 */
package de.pelraro.android.mailapp.api

import de.pelraro.android.mailapp.addressbook.model.AddressbookDto
import de.pelraro.android.mailapp.addressbook.model.DeleteContactsResponse
import de.pelraro.android.mailapp.addressbook.model.GetContactResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

interface AddressbookApi {
    /**
     * No body is sent; the token header is the only input.
     */
    @POST("addressbook/list")
    suspend fun listAddressbook(
        @Header(value = "Authorization") bearerToken: String?,
    ): Result<AddressbookDto>

    /**
     * Both the Call and its body type are nullable, so callers have to check both.
     */
    @FormUrlEncoded
    @POST("addressbook/getcontact")
    fun getAddressbookContact(
        @Header(value = "Authorization") bearerToken: String?,
        @Field(value = "contactId") contactId: String?,
    ): Call<GetContactResponse?>?

    @Multipart
    @POST("addressbook/addcontact")
    fun addAddressbookContact(
        @Header(value = "Authorization") bearerToken: String?,
        @PartMap contactData: MutableMap<String, RequestBody>,
        @Part uploadImage: MultipartBody.Part?,
    ): Call<GetContactResponse>

    /**
     * Each PartMap key becomes a part name. A null uploadImage is skipped by Retrofit, so an edit
     * can be sent without a picture.
     */
    @Multipart
    @POST("addressbook/editcontact")
    fun editAddressbookContact(
        @Header(value = "Authorization") bearerToken: String?,
        @PartMap contactData: MutableMap<String, RequestBody>,
        @Part uploadImage: MultipartBody.Part?,
    ): Call<GetContactResponse?>

    /**
     * All ids go in one string field, in whatever format the caller joins them.
     */
    @FormUrlEncoded
    @POST("addressbook/deletecontacts")
    fun deleteAddressbookContacts(
        @Header(value = "Authorization") bearerToken: String?,
        @Field(value = "contactIds") contactIds: String?,
    ): Call<DeleteContactsResponse?>

    /**
     * A null contactId or mailAddress is left out of the form, not sent empty.
     */
    @FormUrlEncoded
    @POST("addressbook/addemailaddresstocontact")
    fun addEmailToContact(
        @Header(value = "Authorization") bearerToken: String?,
        @Field(value = "contactId") contactId: String?,
        @Field(value = "mailAddress") mailAddress: String?,
    ): Call<BasicApiResponse>

    /**
     * Returns the raw ResponseBody, so the caller reads the picture bytes and must close the body.
     */
    @FormUrlEncoded
    @POST("addressbook/getpictureofcontact")
    fun getPictureOfContact(
        @Header(value = "Authorization") bearerToken: String?,
        @Field(value = "contactId") contactId: String?,
    ): Call<ResponseBody>
}
