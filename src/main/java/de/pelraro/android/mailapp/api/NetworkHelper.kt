/*
 * Builds the app's Retrofit `Api` on an OkHttp client whose interceptor turns an
 * `AuthorizationEmail` request header into a Bearer token read from `AccountDetails` just before
 * the request is sent. `download` builds a second client that also wraps response bodies for
 * progress reporting, and stores it in the shared `client` field. The enqueue helpers route
 * answers to listener callbacks, start `refresh` on HTTP 401, and pass error JSON through
 * `handleErrors`, which may log the user out or show a maintenance dialog. `refresh` exchanges the
 * stored refresh token for a new `TokenBundle`, saves it, and then calls the completion.
 * `isRefreshing` is set while that exchange runs, and `refreshTokenIfNeeded` blocks until it
 * clears.
 */
package de.pelraro.android.mailapp.api

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonParser

import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.Account
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.account.ActiveEmailAddresses
import de.pelraro.android.mailapp.app.Constants
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MyLog

import java.io.IOException
import java.util.Calendar
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkHelper {

    /**
     * Volatile so that the value cleared in refresh's callbacks is seen by a thread polling it in
     * `waitForRefresh`.
     */
    @Volatile
    var isRefreshing = false

    /**
     * Holds the main client until `download` replaces it; `api` keeps the client instance it was
     * built with, even after that.
     */
    var client: OkHttpClient

    val api: Api

    init {
        // Custom deserializers handle `ActiveEmailAddresses` and `TokenBundle`; lenient mode lets
        // Gson accept JSON that strict parsing would reject.
        val gson: Gson = GsonBuilder()
                .registerTypeAdapter(ActiveEmailAddresses::class.java, ActiveEmailAddressDeserializer())
                .registerTypeAdapter(TokenBundle::class.java, TokenBundleDeserializer())
                .setLenient()
                .create()

        val httpClientBuilder = OkHttpClient.Builder().apply {
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
            addInterceptor { chain ->
                val original: Request = chain.request()
                // Falls back to an empty User-Agent when the `http.agent` property is not set.
                val userAgent: String = System.getProperty("http.agent") ?: ""
                // Api methods tag a request with the account's email in this header, so the token
                // is looked up at send time, not when the call is built.
                val authorizationEmail: String? = original.headers["AuthorizationEmail"]


                val requestBuilder: Request.Builder = original.newBuilder()
                        .apply {
                            // `header` replaces any value already set, so each request leaves with
                            // exactly one User-Agent and one Content-Type.
                            header("User-Agent", userAgent)
                            header("Content-Type", "text/json; Charset=UTF-8")
                        }

                authorizationEmail?.let {
                    // The email must belong to a stored account that has tokens.
                    val accessToken = AccountDetails.getAccount(it)!!.tokens!!.accessToken
                    // The marker header is removed so the email itself is not sent; only the
                    // `Authorization` header goes out.
                    requestBuilder.removeHeader("AuthorizationEmail")
                    requestBuilder.addHeader("Authorization", "Bearer $accessToken")
                }

                chain.proceed(requestBuilder.build())
            }
        }

        client = httpClientBuilder.build()
        // Base URL comes from a string resource.
        api = Retrofit.Builder()
                .client(client)
                .baseUrl(MailApp.get(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                // Answers on the main thread, as Retrofit does on a device (its callers touch views).
                .callbackExecutor { android.os.Handler(android.os.Looper.getMainLooper()).post(it) }
                .build()
                .create(Api::class.java)
    }

    /**
     * Adds a second interceptor to the same header and token logic, so download responses report
     * progress to the listener.
     */
    private fun getOkHttpDownloadClientBuilder(progressListener: ProgressListener): OkHttpClient.Builder {
        val httpClientBuilder = OkHttpClient.Builder().apply {
            connectTimeout(20, TimeUnit.SECONDS)
            writeTimeout(0, TimeUnit.SECONDS)
            readTimeout(5, TimeUnit.MINUTES) // read timeout
            // Later builder calls overwrite earlier ones, so the effective read and write timeouts
            // are 30 seconds and the connect timeout is 20 seconds.
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
            addInterceptor { chain ->
                val original: Request = chain.request()
                val userAgent: String = System.getProperty("http.agent") ?: ""
                val authorizationEmail: String? = original.headers["AuthorizationEmail"]


                val requestBuilder: Request.Builder = original.newBuilder()
                requestBuilder.header("User-Agent", userAgent)
                requestBuilder.header("Content-Type", "text/json; Charset=UTF-8")

                authorizationEmail?.let {
                    val accessToken = AccountDetails.getAccount(it)!!.tokens!!.accessToken
                    requestBuilder.removeHeader("AuthorizationEmail")
                    requestBuilder.addHeader("Authorization", "Bearer $accessToken")
                }

                chain.proceed(requestBuilder.build())
            }
            // Added after the auth interceptor, so it runs inside it: the request it forwards
            // already carries the Bearer header, and only the response body is wrapped. A missing
            // body stays null.
            addInterceptor { chain ->
                val originalResponse = chain.proceed(chain.request())
                originalResponse.newBuilder()
                        .body(originalResponse.body?.let { ProgressResponseBody(it, progressListener) })
                        .build()
            }
        }
        return httpClientBuilder
    }

    /**
     * Each call builds a new Gson, client and `Api`, and overwrites the shared `client` field as a
     * side effect.
     */
    fun download(progressListener: ProgressListener): Api {
        val gson: Gson = GsonBuilder()
                .registerTypeAdapter(ActiveEmailAddresses::class.java, ActiveEmailAddressDeserializer())
                .registerTypeAdapter(TokenBundle::class.java, TokenBundleDeserializer())
                .setLenient()
                .create()

        client = getOkHttpDownloadClientBuilder(progressListener).build()
        return Retrofit.Builder()
                .client(client)
                .baseUrl(MailApp.get(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                // Answers on the main thread, as Retrofit does on a device (its callers touch views).
                .callbackExecutor { android.os.Handler(android.os.Looper.getMainLooper()).post(it) }
                .build()
                .create(Api::class.java)
    }

    /**
     * Callbacks run on OkHttp's dispatcher threads, not on the main thread.
     */
    fun enqueueOkHttpCall(account: Account?, call: Call, callback: ApiResultListener?, onTokenRefreshed: (Account) -> Unit) {
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                callback?.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // The body can be read only once, so it is kept as a string for every branch
                // below.
                val bodyStr = response.body?.string()
                if (bodyStr != null) {
                    if (response.isSuccessful) {
                        try {
                            MyLog.d("Networkhelper", "enqueueOkHttpCall ${call.request().url}")
                            // A successful body that is not valid JSON is reported to Crashlytics
                            // and to `onError`.
                            callback?.onResult(JsonParser().parse(bodyStr))
                        } catch (e: JsonParseException) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                            callback?.onError(e)
                        }
                    } else if (response.code == 401) {
                        if (account != null) {
                            refresh(account.email, onTokenRefreshed)
                        } else {
                            callback?.onError(Throwable("need refresh but accout is null. should not occur anyway"))
                        }
                    } else {
                        // Errors not handled by handleErrors, and bodies that are no JSON, go to
                        // onError.
                        try {
                            if (!handleErrors(JsonParser().parse(bodyStr)))
                                callback?.onError(Throwable(bodyStr))
                        } catch (e: JsonParseException) {
                            callback?.onError(Throwable(bodyStr))
                        }
                    }
                    // Any response with a body ends here, so the line below only runs when the
                    // body is null.
                    return
                }
                if (callback != null) {
                    callback.onError(Throwable("unexpected Response"))
                }

            }

        })
    }

    /**
     * On success the whole Retrofit `Response` is passed on. Error bodies that `handleErrors`
     * handles get no callback at all.
     */
    fun <T> enqueueForResponse(call: retrofit2.Call<T>, callback: ApiResponseListener<T>) {
        call.enqueue(object : retrofit2.Callback<T> {
            override fun onResponse(call: retrofit2.Call<T>, response: retrofit2.Response<T>) {
                if (response.isSuccessful) {
                    callback.onResult(response)
                } else {
                    response.errorBody()?.let {
                        val bodyStr = it.string()
                        try {
                            val json = JsonParser().parse(bodyStr)
                            if (!handleErrors(json))
                                callback.onError(Throwable(bodyStr))
                        } catch (e: Exception) {
                            callback.onError(Throwable(bodyStr))
                        }
                    } ?: callback.onError(Throwable(response.message()))
                }
            }

            override fun onFailure(call: retrofit2.Call<T>, t: Throwable) {
                callback.onError(t)
            }
        })
    }

    /**
     * Unlike `enqueueForResponse`, this method refreshes the token on 401 and sends unhandled
     * error JSON to `onResult`, not `onError`. Listeners must therefore check the JSON for an
     * error field.
     */
    fun enqueue(email: String, call: retrofit2.Call<JsonElement>, callback: ApiResultListener?, onTokenRefreshed: (Account) -> Unit) {
        call.enqueue(object : retrofit2.Callback<JsonElement> {
            override fun onResponse(call: retrofit2.Call<JsonElement>, response: retrofit2.Response<JsonElement>) {
                if (response.isSuccessful) {
                    callback?.onResult(response.body())
                } else {
                    if (response.code() == 401) {
                        refresh(email, onTokenRefreshed)
                    } else {
                        response.errorBody()?.let {
                            val bodyStr = it.string()
                            try {
                                val json = JsonParser().parse(bodyStr)
                                if (!handleErrors(json)) {
                                    callback?.onResult(json)
                                }
                            } catch (e: JsonParseException) {
                                callback?.onError(Throwable(bodyStr))
                            }
                        } ?: callback?.onError(Throwable(response.message()))
                    }
                }
            }

            override fun onFailure(call: retrofit2.Call<JsonElement>, t: Throwable) {
                callback?.onError(t)
            }
        })
    }

    /**
     * Asks mail/view for one mail's header with the account's current access token (put in by the
     * client when the request is sent, so a token refreshed just before is used).
     */
    fun getMailHeader(email: String, uid: String, folder: String, callback: retrofit2.Callback<ResponseRawObject?>) {
        api.getMailHeader(email, folder, uid, 1).enqueue(callback)
    }

    /**
     * Example: `expiresAt` 20 s from now gives `timeDiff` 20, which is under 30, so a refresh
     * runs. Missing tokens give `expiresAt` 0, which is negative and also refreshes. Offline, the
     * current account is returned even if its token has expired.
     */
    fun refreshTokenIfNeeded(email: String, completion: (Account) -> Unit) {
        // Waits first, so a refresh already running is not duplicated and the account read next
        // has its tokens.
        waitForRefresh()
        val account: Account = AccountDetails.getAccount(email)!!
        val expiresAt = account.tokens?.expiresAt ?: 0
        val timeDiff = TimeUnit.MILLISECONDS.toSeconds(expiresAt - System.currentTimeMillis())
        if (MailApp.isNetworkAvailable() && timeDiff < 30) {
            refresh(email, completion)
        } else {
            completion(account)
        }
    }

    /**
     * Sets the flag before the request, so `refreshTokenIfNeeded` callers block until one of the
     * callbacks below clears it.
     */
    fun refresh(email: String, completion: (Account) -> Unit) {
        isRefreshing = true
        val account = AccountDetails.getAccount(email)
        // A missing account or refresh token sends an empty refresh token.
        val refreshToken = account?.tokens?.refreshToken ?: ""
        MyLog.e("Networkhelper", "$email refresh\n")
        ApiRequest(Constants.GET_ACCESS_TOKEN_URL, account, null).apply {
            addParameter("client_id", "YOUR_CLIENT_ID")
            addParameter("client_secret", "YOUR_CLIENT_SECRET")
            addParameter("grant_type", "refresh_token")
            addParameter("refresh_token", refreshToken)
        }.executeRequest(object : ApiResultListener {
            override fun onResult(output: JsonElement?) {
                // The flag is cleared before the outcome is handled, so waiting threads resume
                // even when no completion follows.
                isRefreshing = false
                if (output == null) {
                    MyLog.e("Networkhelper", "$email refresh failed because responsebody is null")
                    try {
                        throw java.lang.RuntimeException("refreshError -> showInvalidSessionDialog")
                    } catch (e: RuntimeException) {
                        e.printStackTrace()
                    }
                } else {
                    val error = JsonHelper.getString(output, "error")
                    val errorDescription = JsonHelper.getString(output, "error_description")
                    // The success path runs only when `error` equals the empty string.
                    if (error == "") {
                        val accessToken = JsonHelper.getString(output, "access_token")
                        val refreshToken = JsonHelper.getString(output, "refresh_token")
                        // `expires_in` is in seconds, for example 3600 becomes 3 600 000 ms. If it
                        // is absent, the token counts as expiring now and is refreshed on the next
                        // check.
                        val expiresIn = if (JsonHelper.has(output, "expires_in")) (JsonHelper.getLong(output, "expires_in") * 1000) else 0
                        val calendar = Calendar.getInstance()
                        // Truncates to the start of the current minute. Example: a refresh at
                        // 10:15:42 with 3600 s gives `expiresAt` 11:15:00, up to 59 s early.
                        calendar.set(Calendar.SECOND, 0)
                        calendar.set(Calendar.MILLISECOND, 0)
                        val expiresAt = calendar.timeInMillis + expiresIn
                        val tokens = TokenBundle(accessToken, refreshToken, expiresAt)
                        MyLog.e("Networkhelper", "$email refresh success")
                        account!!.tokens = tokens
                        // The token is saved before `completion`, so a retried request's
                        // interceptor reads the new access token from `AccountDetails`.
                        AccountDetails.update(account)
                        completion(account)
                    } else {
                        // On every error branch, and in `onError`, `completion` is never called.
                        // Only an invalid refresh token shows the invalid-session dialog; other
                        // errors are just logged.
                        if (error == "invalid_grant") {
                            MyLog.e("Networkhelper", "$email refresh failed: $errorDescription")
                            if (errorDescription == "Invalid refresh token") {
                                MailApp.getInstance().broadcastHelper.showInvalidSessionDialog(email)
                            }
                        } else {
                            MyLog.e("Networkhelper", "$email refresh failed: $errorDescription")
                        }
                    }
                }
            }

            override fun onError(t: Throwable?) {
                isRefreshing = false
                t?.printStackTrace()
                MyLog.e("Networkhelper", "$email refresh failed because of network error")
            }
        })
    }

    /**
     * Returns true when the error code is one the app reacts to itself, and callers then report
     * nothing. Unknown codes, or a missing `error` field, return false.
     */
    private fun handleErrors(json: JsonElement): Boolean {
        JsonHelper.getString(json, "error")?.let {
            when (it) {
                "invalid_apiversion",
                "account_disabled",
                "unknown_error" -> {
                    return true
                }
                "invalid_client" -> {
                    // An `invalid_client` error logs out every account, not just the one that made
                    // the request.
                    MailApp.getInstance().broadcastHelper.logoutAll()
                    return true
                }

                "maintenance" -> {
                    MailApp.getInstance().broadcastHelper.showMaintenanceDialog()
                    return true
                }
            }
        }
        return false
    }

    /**
     * Blocks the calling thread, checking every 100 ms. An interrupt is printed and the loop goes
     * on, so the method returns only once `isRefreshing` is false.
     */
    private fun waitForRefresh() {
        while (isRefreshing) {
            try {
                Thread.sleep(100)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

}
