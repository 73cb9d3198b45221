/*
 * Builds an authorized request for one attachment section of a mail and passes the response to a
 * DownloadResultListener. The listener receives the shared queue, the list of downloaded files and
 * the completion callback, so it can continue the chain or finish it.
 */
package de.pelraro.android.mailapp.maillist

import com.google.gson.JsonElement
import de.pelraro.android.mailapp.account.Account
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.api.NetworkHelper
import java.io.File

class DownloadAccountAction(
        private val folderName: String,
        private val uid: String,
        private val section: String,
        private val folder: File,
        private val file: File,
        private val downloaded: ArrayList<File>,
        private val queue: ArrayList<JsonElement>,
        private val fragment: MailListFragment,
        private val onDownloadsComplete: (ArrayList<File>) -> Unit
) : (Account) -> Unit {
    override fun invoke(account: Account) {
        // The token is read from AccountDetails.selectedAccount, not from the passed account. The
        // !! throws a NullPointerException when no account is selected or it has no tokens.
        val authToken = ("Bearer " + AccountDetails.selectedAccount?.tokens!!.accessToken)
        val call = NetworkHelper.api.downloadAttachment(authToken, folderName, uid, section)
        NetworkHelper.enqueueForResponse(
            call,
            DownloadResultListener(folder, file, downloaded, queue, fragment, onDownloadsComplete, folderName, uid)
        )
    }

}
