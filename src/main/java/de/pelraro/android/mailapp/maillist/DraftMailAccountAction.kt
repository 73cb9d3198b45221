/*
 * Requests the view of a draft mail for the given account and passes the JSON result to a
 * DraftMailResultListener. The request sends the item's folder, the unique id and withHeader set
 * to "0". A null account also gives null tokens.
 */
package de.pelraro.android.mailapp.maillist

import de.pelraro.android.mailapp.account.Account
import de.pelraro.android.mailapp.api.ApiRequest
import de.pelraro.android.mailapp.app.Constants
import de.pelraro.android.mailapp.mail.MailObject

class DraftMailAccountAction(
    private val item: MailObject,
    private val uid: String,
    private val fragment: MailListFragment) : (Account?) -> Unit {
    override fun invoke(account: Account?) {
        val apiRequest = ApiRequest(Constants.MAIL_GET_VIEW_URL, account, account?.tokens)
        apiRequest.addParameter("folder", item.folderName)
        // The header is not requested because the listener reuses item.header when it builds the
        // draft.
        apiRequest.addParameter("withHeader", "0")
        apiRequest.addParameter("uniqueId", uid)
        apiRequest.executeRequest(DraftMailResultListener(fragment, uid, item))
    }

}
