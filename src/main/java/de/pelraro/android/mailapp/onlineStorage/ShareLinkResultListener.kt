/*
 * Builds share links one file at a time. Each reply removes its file from the shared list and
 * folds the reply into the accumulated link text. If files remain, it requests the next one; once
 * the list is empty, it closes the progress dialog and shares the text.
 */
package de.pelraro.android.mailapp.onlineStorage

import com.google.gson.JsonElement

import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.api.ApiResultListener
import de.pelraro.android.mailapp.app.MailApp

class ShareLinkResultListener(
    private val fragment: OnlineStorageFilesFragment,
    private val fileList: MutableList<StorageFileObject>,
    private val file: StorageFileObject,
    private val links: String?): ApiResultListener {

    override fun onResult(output: JsonElement) {
        if (fragment.lifecycleActivity != null && !fragment.lifecycleActivity!!.isFinishing) {
            fragment.lifecycleActivity?.runOnUiThread {
                fileList.remove(file)

                val fileId = file.id
                val shareUrl = fragment.createLinks(output, fileId, links)

                if (fileList.isNotEmpty()) {
                    // With the list [a, b], the reply for a leaves [b] and requests b with the
                    // links so far; the reply for b empties the list, so the text is shared.
                    fragment.shareLink(fileList, fileList[0], shareUrl)
                } else {
                    try {
                        fragment.shareProgressDialog!!.cancel()
                    } catch (ignored: Exception) {
                        // ignored
                    }
                    fragment.share(shareUrl.orEmpty())
                }
            }
        }
    }

    override fun onError(e: Throwable) {
        if (fragment.lifecycleActivity != null && !fragment.lifecycleActivity!!.isFinishing) {
            fragment.lifecycleActivity?.runOnUiThread {
                try {
                    fragment.shareProgressDialog!!.cancel()
                } catch (ignored: Exception) {
                    // ignored
                }
                // An error stops the chain, and files still in the list get no link.
                MailApp.showToast(R.string.file_share_error)
            }
        }
    }
}
