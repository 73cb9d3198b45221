/*
 * Handles the response for one attachment download and drives the rest of the download chain. On
 * success it writes the body bytes to the target file and adds that file to the shared downloaded
 * list. It then removes the head of the queue, which it treats as the attachment just handled. If
 * entries remain, it asks the fragment to download the next one. Otherwise it dismisses the
 * progress dialog and hands the collected files to the callback.
 */
package de.pelraro.android.mailapp.maillist

import com.google.gson.JsonElement
import de.pelraro.android.mailapp.api.ApiResponseListener
import java.io.File
import java.io.FileOutputStream
import okhttp3.ResponseBody
import retrofit2.Response

class DownloadResultListener(
    private val folder: File,
    private val file: File,
    private val downloaded: ArrayList<File>,
    private val queue: ArrayList<JsonElement>,
    private val fragment: MailListFragment,
    private val onDownloadsComplete: (ArrayList<File>) -> Unit,
    private val folderName: String,
    private val uid: String) : ApiResponseListener<ResponseBody> {
    override fun onResult(response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            try {
                // If the folder or file cannot be created, nothing is written and the file is not
                // recorded, but the queue still advances below.
                if ((folder.exists() || folder.mkdirs()) && (file.exists() || file.createNewFile())) {
                    FileOutputStream(file).use { fos ->
                        fos.write(
                            response.body()!!.bytes()
                        )
                    }
                    downloaded.add(file)
                }
            } catch (e: Exception) {
                // A failed body read or write is only logged, and the file is left out of
                // downloaded.
                e.printStackTrace()
            }
        }
        // Continue with the next queued attachment, or finish when none is left
        queue.removeAt(0)
        // removeAt(0) needs a non-empty queue. Calling it on an empty list throws
        // IndexOutOfBoundsException.
        if (queue.isEmpty()) {
            fragment.progressDialog?.dismiss()
            onDownloadsComplete.invoke(downloaded)
        } else {
            fragment.download(folderName, uid, queue, downloaded, onDownloadsComplete)
        }
    }

    /**
     * A failed request is handled like a skipped attachment. The callback still fires at the end
     * with whatever was downloaded.
     */
    override fun onError(e: Throwable) {
        queue.removeAt(0)
        if (queue.isEmpty()) {
            fragment.progressDialog?.dismiss()
            onDownloadsComplete.invoke(downloaded)
        } else {
            fragment.download(folderName, uid, queue, downloaded, onDownloadsComplete)
        }
    }
}
