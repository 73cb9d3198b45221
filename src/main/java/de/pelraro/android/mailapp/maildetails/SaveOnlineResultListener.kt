/*
 * Handles the server reply for saving one selected attachment to online storage, working through
 * selectedPositions one entry per reply. Both callbacks act only while the fragment's activity
 * exists and is not finishing, and they run their work on the UI thread. Each reply drops the
 * first position and shows a toast for the saved filename or the reported error. It then calls
 * fragment.finish with the remaining positions and the target folder.
 */
package de.pelraro.android.mailapp.maildetails

import android.widget.Toast

import com.google.gson.JsonElement

import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.api.ApiResultListener
import de.pelraro.android.mailapp.api.JsonHelper
import de.pelraro.android.mailapp.app.MailApp

class SaveOnlineResultListener(private val fragment: MailDetailFragment,
                               private val selectedPositions: MutableList<Int>,
                               private val targetFolder: String) : ApiResultListener {
    override fun onResult(output: JsonElement) {
        if (fragment.lifecycleActivity != null && !fragment.lifecycleActivity!!.isFinishing) {
            fragment.lifecycleActivity?.runOnUiThread {
                // The first entry is taken to be the one this reply answers; it is removed before
                // finish so the fragment sees only what is left.
                selectedPositions.removeAt(0)
                if (JsonHelper.has(output, "filename")) {
                    val fileName = JsonHelper.getString(output, "filename")
                    Toast.makeText(fragment.requireActivity(),"Die Datei $fileName wurde im Onlinespeicher gespeichert.", Toast.LENGTH_SHORT).show()
                } else if (JsonHelper.has(output, "error")) {
                    when (JsonHelper.getString(output, "error")) {
                        "mail_not_found" -> {
                            MailApp.showToast(R.string.attachment_mail_not_found)
                            // Missing mail and an exceeded quota also reset the view model's
                            // buttons. A missing attachment only shows a toast, and any other
                            // error code shows nothing.
                            fragment.binding.vm!!.resetButtons()
                        }
                        "attachment_not_found" -> MailApp.showToast(R.string.attachment_file_not_found)
                        "online_storage_quota" -> {
                            MailApp.showToast(R.string.exceeded_online_storage_quota)
                            fragment.binding.vm!!.resetButtons()
                        }
                    }
                }

                fragment.finish(selectedPositions, targetFolder)
            }
        }
    }

    override fun onError(e: Throwable) {
        if (fragment.lifecycleActivity != null && !fragment.lifecycleActivity!!.isFinishing) {
            fragment.lifecycleActivity?.runOnUiThread {
                selectedPositions.removeAt(0)
                MailApp.showToast(R.string.save_to_online_storage_failed)

                fragment.finish(selectedPositions, targetFolder)
            }
        }
    }
}
