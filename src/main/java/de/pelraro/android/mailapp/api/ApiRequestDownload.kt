package de.pelraro.android.mailapp.api

import android.os.Handler
import android.os.Looper
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.app.MailApp
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Downloads a file of the selected account: POSTs the parameters as a multipart form (like
 * ApiRequest) and stores the answer's body as fileName, in the cache folder when tempFile is set,
 * else in the app's files folder. With useExisting an already stored file of that name is handed
 * over without a download. The listener gets the file, or null when the download failed (an
 * error answer in JSON counts as failed), on the main thread.
 */
class ApiRequestDownload(
    private val url: String,
    private val fileName: String,
    private val useExisting: Boolean,
    private val tempFile: Boolean
) {
    /** Told the result of executeRequest. */
    fun interface OnResultListener {
        fun onResult(file: File?, isTempFile: Boolean)
    }

    var onResultListener: OnResultListener? = null

    private val params = LinkedHashMap<String, String>()

    fun addParameter(key: String, value: String): ApiRequestDownload {
        params[key] = value
        return this
    }

    fun executeRequest() {
        val app = MailApp.getInstance()
        val folder = if (tempFile) app.cacheDir else app.getExternalFilesDir(null) ?: app.filesDir
        val target = File(folder, File(fileName).name)
        if (useExisting && target.exists()) {
            deliver(target)
            return
        }
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
        params.forEach { (key, value) -> form.addFormDataPart(key, value) }
        val body = if (params.isEmpty()) ByteArray(0).toRequestBody() else form.build()
        val request = Request.Builder().url(url).post(body).apply {
            AccountDetails.getSelectedAccount()?.tokens?.let { addHeader("Authorization", "Bearer ${it.accessToken}") }
        }.build()
        NetworkHelper.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = deliver(null)

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                val isError = body?.contentType()?.subtype == "json"
                if (!response.isSuccessful || body == null || isError) {
                    response.close()
                    deliver(null)
                    return
                }
                try {
                    target.parentFile?.mkdirs()
                    body.byteStream().use { input -> target.outputStream().use { input.copyTo(it) } }
                    deliver(target)
                } catch (e: IOException) {
                    deliver(null)
                }
            }
        })
    }

    private fun deliver(file: File?) {
        Handler(Looper.getMainLooper()).post { onResultListener?.onResult(file, tempFile) }
    }
}
