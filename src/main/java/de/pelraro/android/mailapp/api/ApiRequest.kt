/*
 * Builds an authenticated multipart POST from collected form parameters and file parts, sends it
 * through NetworkHelper and delivers the outcome as LiveData, through an ApiResultListener or
 * through the older IApiResponse callback. Parameters and files must be added before
 * executeRequest, because createRequest reads them each time a call is built. When
 * enqueueOkHttpCall's trailing callback delivers a non-null Account, the request takes that
 * account and its tokens, then rebuilds and resends itself so the new bearer token goes into the
 * header. The latest Call is kept so that cancel can stop it.
 */
package de.pelraro.android.mailapp.api

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonElement
import de.pelraro.android.mailapp.account.Account
import okhttp3.Call
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * account and bundle are vars because a retry replaces them with the Account passed back by
 * enqueueOkHttpCall.
 */
class ApiRequest(val url: String, private var account: Account?, private var bundle: TokenBundle?) {

    /**
     * A repeated key overwrites the earlier value, and form parts follow HashMap iteration order
     * rather than insertion order.
     */
    private val requestParams = HashMap<String, String>()

    /**
     * Each triple holds the part name, file name and body; repeats are kept and sent in insertion
     * order.
     */
    private val uploadFiles = mutableListOf<Triple<String, String, RequestBody>>()

    var progressListener: ProgressListener? = null

    /** The call executeRequest started last; cancel stops it. */
    private var call: Call? = null

    /**
     * Returns the backing map itself, so later addParameter calls show through it.
     */
    public fun getParams(): Map<String, String> {
        return requestParams
    }

    fun addParameter(key: String, value: String): ApiRequest {
        requestParams[key] = value
        return this
    }

    fun addFile(key: String, fileName: String, file: RequestBody): ApiRequest {
        uploadFiles.add(Triple(key, fileName, file))
        return this
    }

    fun executeRequest(): LiveData<ApiResult> {
        // Each call gets a fresh LiveData, and postValue lets results arrive from OkHttp threads.
        val callback = MutableLiveData<ApiResult>()
        this.execute(callback)
        return callback
    }

    private fun execute(callback: MutableLiveData<ApiResult>) {
        val request = createRequest()
        val call = NetworkHelper.client.newCall(request)
        this.call = call
        NetworkHelper.enqueueOkHttpCall(account, call, object : ApiResultListener {
            override fun onResult(output: JsonElement?) {
                if(output == null) {
                    callback.postValue(ApiResult.error(Throwable("output is null")))
                } else {
                    callback.postValue(ApiResult.success(output))
                }
            }

            override fun onError(e: Throwable) {
                callback.postValue(ApiResult.error(e))
            }
        }) { result: Account? ->
            if(result != null) {
                account = result
                bundle = result.tokens
                this.execute(callback)
            } else {
                callback.postValue(ApiResult.error(Throwable("something went wrong")))
            }
        }
    }

    /**
     * With a null callback, the outcome is not reported, even when the retry fails.
     */
    fun executeRequest(callback: ApiResultListener?){
        val request = createRequest()
        val call = NetworkHelper.client.newCall(request)
        this.call = call
        NetworkHelper.enqueueOkHttpCall(account, call, callback) { result: Account? ->
            if(result != null) {
                account = result
                bundle = result.tokens
                this.executeRequest(callback)
            } else {
                callback?.onError(Throwable("something went wrong"))
            }
        }
    }

    /**
     * The older screens' callback, called on the main thread: the answer object on success, else
     * the HTTP status (200 for an answer carrying an "error") and the error's description.
     */
    interface IApiResponse {
        fun onRequestSuccessful(result: JSONObject)
        fun onRequestError(errorStatus: Int, errorMessage: String)
    }

    /**
     * For example, {"error":"x"} with no "error_description" gives onRequestError(200, "x"), while
     * a transport failure gives status 0.
     */
    fun executeRequest(callback: IApiResponse) {
        val main = Handler(Looper.getMainLooper())
        executeRequest(object : ApiResultListener {
            override fun onResult(output: JsonElement?) {
                main.post {
                    val error = JsonHelper.getString(output, "error")
                    if (output == null || !output.isJsonObject || error.isNotEmpty()) {
                        callback.onRequestError(200, JsonHelper.getString(output, "error_description").ifEmpty { error })
                    } else {
                        callback.onRequestSuccessful(JSONObject(output.toString()))
                    }
                }
            }

            override fun onError(e: Throwable) {
                main.post { callback.onRequestError(0, e.message ?: "") }
            }
        })
    }

    private fun createRequest(): Request {
        val body = if (uploadFiles.isNotEmpty() || requestParams.isNotEmpty()) {
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            // Set params.
            for (key in requestParams.keys) {
                val value = requestParams[key]
                // The !! cannot fail because each key comes from the same map.
                body.addFormDataPart(key, value!!)
            }

            // Set the files.
            if (uploadFiles.isNotEmpty()) {
                uploadFiles.forEach { (key, fileName, file) ->
                    body.addFormDataPart(key, fileName, file)
                }
            }
            body.build()
        } else {
            // With no parameters and no files, the request is still a POST, carrying an empty
            // UTF8RequestBody.
            UTF8RequestBody.Builder().build()

        }
        val builder = Request.Builder()
        builder.url(url)
        bundle?.let {
            builder.addHeader("Authorization", "Bearer ${it.accessToken}")
        }
        builder.addHeader("Content-Type", "text/json; Charset=UTF-8")
        // The agent falls back to "-" when the http.agent property is unset.
        System.getProperty("http.agent")?.let {
            builder.addHeader("User-Agent", it)
        } ?: builder.addHeader("User-Agent", "-")

        // The body is wrapped only when a listener was set before this request was built.
        if (progressListener != null) {
            builder.post(ProgressRequestBody(body, progressListener!!))
        } else {
            builder.post(body)
        }
        return builder.build()
    }

    fun cancel() {
        // Only the most recent call is cancelled; before the first execute, this does nothing.
        call?.cancel()
    }

}
