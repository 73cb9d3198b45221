/*
 * Handles the reply for one queued download and then moves the download chain along. On success,
 * the body bytes are written to the given file, and the file is added to the shared downloaded
 * list. Success and error then both drop the head of the shared queue. If entries remain, the
 * fragment downloads the next one; once the queue is empty, the progress dialog is dismissed and
 * the collected files are handed over.
 */
package de.pelraro.android.mailapp.maildetails

import android.app.ProgressDialog

import com.google.gson.JsonElement

import de.pelraro.android.mailapp.api.ApiResponseListener

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList

import okhttp3.ResponseBody

import retrofit2.Response

class DownloadResultListener(private val folder: File,
                             private val file: File,
                             private val downloaded: ArrayList<File>,
                             private val queue: ArrayList<JsonElement>,
                             private val fragment: MailDetailFragment) : ApiResponseListener<ResponseBody> {
    override fun onResult(response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            try {
                // Only write when both the folder and the target file are available
                if ((folder.exists() || folder.mkdirs()) && (file.exists() || file.createNewFile())) {
                    FileOutputStream(file).use { fos ->
                        val bytes = response.body()!!.bytes()
                        fos.write(bytes)
                    }
                    downloaded.add(file)
                }
            } catch (e: Exception) {
                // A write failure is only printed, so the file is left out of downloaded, but the
                // queue still advances below.
                e.printStackTrace()
            }
        }

        // The head is taken to be the entry this reply belongs to, and removing it on every path
        // keeps the chain from stalling.
        queue.removeAt(0)
        if (queue.isEmpty()) {
            fragment.progressDialog?.dismiss()
            fragment.onDownloadsComplete(downloaded)
        } else {
            fragment.download(queue, downloaded)
        }
    }

    override fun onError(e: Throwable) {
        queue.removeAt(0)
        if (queue.isEmpty()) {
            fragment.progressDialog?.dismiss()
            fragment.onDownloadsComplete(downloaded)
        } else {
            fragment.download(queue, downloaded)
        }
    }
}
