/*
 * Finishes an online storage upload for the given account. A reply whose "result" is "ok"
 * refreshes the account data, and only then closes the progress dialog and reloads the file list.
 * Any other reply closes the dialog and reports an invalid file.
 */
package de.pelraro.android.mailapp.onlineStorage

import com.google.gson.JsonElement

import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.Account
import de.pelraro.android.mailapp.api.ApiResultListener
import de.pelraro.android.mailapp.api.JsonHelper
import de.pelraro.android.mailapp.app.MailApp

class UploadResultListener(
    private val fragment: OnlineStorageFilesFragment,
    private val account: Account): ApiResultListener {

    override fun onResult(output: JsonElement) {
        if (fragment.lifecycleActivity != null && !fragment.lifecycleActivity!!.isFinishing) {
            fragment.lifecycleActivity?.runOnUiThread {
                if (JsonHelper.getString(output, "result") == "ok") {
                    // The dialog stays up until the account refresh calls back, and the file list
                    // is read again only after that.
                    fragment.updateAccountMe(fragment.requireActivity(), account, false) { _ ->
                        fragment.cancelProgressDialog()
                        fragment.readFilesFromApi()
                    }
                } else {
                    fragment.cancelProgressDialog()
                    MailApp.showToast(R.string.invalid_file)
                }
            }
        }
    }

    override fun onError(e: Throwable) {
        if (fragment.lifecycleActivity != null && !fragment.lifecycleActivity!!.isFinishing) {
            fragment.lifecycleActivity?.runOnUiThread {
                fragment.cancelProgressDialog()
                // An error whose message is exactly "canceled" closes the dialog without a toast.
                if (e.message != "canceled") {
                    MailApp.showToast(R.string.file_upload_unknown_error)
                }
            }
        }
    }
}
