/*
 * Handles the server reply to a move of online storage files, reports the outcome and keeps the
 * local file caches in step. Both callbacks run their work on the UI thread, and only while the
 * fragment's activity exists and is not finishing; otherwise the reply is dropped and the progress
 * dialog stays open. onResult compares the confirmed ids with the requested ones and shows a
 * toast. It then moves each confirmed file from the current folder's cache to the target folder's
 * cache and refreshes the adapter.
 */
package de.pelraro.android.mailapp.onlineStorage

import android.app.ProgressDialog

import com.google.gson.JsonElement

import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.api.ApiResultListener
import de.pelraro.android.mailapp.api.Compressing
import de.pelraro.android.mailapp.api.JsonHelper
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.cache.onlineStorage.OnlineStorageFileCache

class MoveFilesResultListener(
    private val fragment: OnlineStorageFilesFragment,
    private val dialog: ProgressDialog,
    private val idList: Set<String>,
    private val targetFolder: StorageFolderObject): ApiResultListener {

    override fun onResult(output: JsonElement) {
        if (fragment.lifecycleActivity != null && !fragment.lifecycleActivity!!.isFinishing) {
            fragment.lifecycleActivity?.runOnUiThread {
                try {
                    dialog.cancel()
                } catch (ignored: Exception) {
                    // ignored
                }
                if (JsonHelper.has(output, "successfulIds")) {
                    val successfulIds =
                        Compressing.decompressUniqueIds(JsonHelper.getArray(output, "successfulIds"))
                    // Only the counts are compared: with 3 requested and 2 confirmed, the plural
                    // error toast shows, yet the 2 confirmed files are still moved below.
                    if (successfulIds.size != idList.size) {
                        if (idList.size > 1) {
                            MailApp.showToast(R.string.move_files_error)
                        } else {
                            MailApp.showToast(R.string.move_file_error)
                        }
                    } else {
                        if (idList.size > 1) {
                            MailApp.showToast(R.string.move_files_success)
                        } else {
                            MailApp.showToast(R.string.move_file_success)
                        }
                    }
                    // Both caches are read once, edited in memory and written back together after
                    // the loop.
                    val files = OnlineStorageFileCache.read(fragment.folderObject)
                    val targetFiles = OnlineStorageFileCache.read(targetFolder)
                    successfulIds.forEach { id ->
                        fragment.mAdapter.removeFile(id)
                        // Removes through the iterator so the list can shrink while it is being
                        // walked; the loop keeps going after a match, so every entry with that id
                        // moves.
                        files.iterator().apply {
                            while (hasNext()) {
                                val file = next()
                                if (file.id == id) {
                                    targetFiles.add(file)
                                    remove()
                                }
                            }
                        }
                    }
                    fragment.updateTime(System.currentTimeMillis())
                    OnlineStorageFileCache.write(fragment.folderObject, files)
                    OnlineStorageFileCache.write(targetFolder, targetFiles)
                    fragment.mAdapter.notifyDataSetChanged()
                } else {
                    MailApp.showToast(R.string.move_unknown_error)
                }
                // Runs on every path, whether the move succeeded or not.
                fragment.checkFileCount()
            }
        }
    }

    override fun onError(e: Throwable) {
        if (fragment.lifecycleActivity != null && !fragment.lifecycleActivity!!.isFinishing) {
            fragment.lifecycleActivity?.runOnUiThread {
                try {
                    dialog.cancel()
                } catch (ignored: Exception) {
                    // ignored
                }
                MailApp.showToast(R.string.move_unknown_error)
                fragment.checkFileCount()
            }
        }
    }
}
