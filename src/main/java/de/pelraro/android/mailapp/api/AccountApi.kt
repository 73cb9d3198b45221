/*
 * Declares the Retrofit endpoints for accounts: token exchange, refresh and revoke, account
 * details, push registration, purchase processing, registration details and the app-version check.
 * Paths are relative to the Retrofit base URL. Each @Field is sent as a form parameter, and the
 * Authorization header is sent exactly as the caller passes it. Suspend methods return
 * kotlin.Result, which depends on a call adapter on the Retrofit instance that wraps responses
 * that way. refreshToken instead returns a Call that the caller must execute or enqueue.
 */
package de.pelraro.android.mailapp.api

import de.pelraro.android.mailapp.login.model.AppVersionResponse
import de.pelraro.android.mailapp.login.model.Me
import de.pelraro.android.mailapp.login.model.RegistraionDetails
import de.pelraro.android.mailapp.login.model.RevokeTokenResponse
import de.pelraro.android.mailapp.login.model.TokenBundle
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface AccountApi {
    /**
     * Uses the same "token" path as token(); the two differ in the grant_type value and in which
     * credentials are sent. It returns a Call, so it can run from code that cannot suspend.
     */
    @FormUrlEncoded
    @POST("token")
    fun refreshToken(
        @Field(value = "client_id") client_id: String,
        @Field(value = "client_secret") client_secret: String,
        @Field(value = "grant_type") grant_type: String,
        @Field(value = "refresh_token") refresh_token: String,
    ): Call<TokenBundle>

    /**
     * Sends username and password as form fields; Retrofit form-encodes the values, so callers
     * pass them unescaped.
     */
    @FormUrlEncoded
    @POST("token")
    suspend fun token(
        @Field(value = "client_id") client_id: String,
        @Field(value = "client_secret") client_secret: String,
        @Field(value = "grant_type") grant_type: String,
        @Field(value = "username") username: String,
        @Field(value = "password") password: String,
    ): Result<TokenBundle>

    /**
     * The purchase payload goes in one string field named "data", already serialized by the
     * caller.
     */
    @FormUrlEncoded
    @POST("account/processgoogleinapppurchasev2")
    suspend fun processgoogleinapppurchasev2(
        @Header(value = "Authorization") token: String,
        @Field(value = "data") data: String,
    ): Result<Me>

    /**
     * All five parameters are non-null, so every field is always sent, including oldDeviceId.
     */
    @FormUrlEncoded
    @POST("account/activatepushnotifications")
    suspend fun activatePush(
        @Header(value = "Authorization") token: String,
        @Field(value = "provider") provider: String,
        @Field(value = "deviceId") deviceId: String,
        @Field(value = "oldDeviceId") oldDeviceId: String,
        @Field(value = "destinationFolder") destinationFolder: String,
    ): Result<ApiResponse>

    /**
     * Unlike activatePush, this sends no Authorization header; the account is given only by the
     * email field.
     */
    @FormUrlEncoded
    @POST("account/deactivatepushnotifications")
    suspend fun deactivatePush(
        @Field(value = "provider") provider: String,
        @Field(value = "deviceId") deviceId: String,
        @Field(value = "email") email: String,
    ): Result<ApiResponse>

    /**
     * Reads account data through a POST with form fields; countAppStart goes as a string, while
     * checkappversion sends its numbers as Int.
     */
    @FormUrlEncoded
    @POST("account/me")
    suspend fun accountMe(
        @Header(value = "Authorization") token: String,
        @Field(value = "countAppStart") countAppStart: String,
        @Field(value = "deviceBrand") deviceBrand: String,
        @Field(value = "deviceModel") deviceModel: String,
        @Field(value = "os") os: String,
        @Field(value = "osVersion") osVersion: String,
        @Field(value = "appVersion") appVersion: String,
    ): Result<Me>

    @GET("registration/getdetails")
    suspend fun getRegistrationDetails(
    ): Result<RegistraionDetails>

    /**
     * Sends both the access and the refresh token together with the client credentials.
     */
    @FormUrlEncoded
    @POST("token/revoke")
    suspend fun revokeToken(
        @Field(value = "client_id") client_id: String,
        @Field(value = "client_secret") client_secret: String,
        @Field(value = "access_token") access_token: String,
        @Field(value = "refresh_token") refresh_token: String,
    ): Result<RevokeTokenResponse>

    /**
     * versionCode and osVersion are Ints, which Retrofit turns into their decimal strings in the
     * form.
     */
    @FormUrlEncoded
    @POST("index/checkappversion")
    suspend fun checkappversion(
        @Field(value = "platform") platform: String,
        @Field(value = "versionCode") versionCode: Int,
        @Field(value = "deviceBrand") deviceBrand: String,
        @Field(value = "deviceModel") deviceModel: String,
        @Field(value = "osVersion") osVersion: Int,
    ): Result<AppVersionResponse>

}
