/*
 * Fetches the mail folder list when invoked with an account, sending a request to the folders
 * endpoint with the constructor's account and its tokens and handing the reply to a
 * FoldersResultListener with the mail hash and callback.
 */
package de.pelraro.android.mailapp.navigation

import de.pelraro.android.mailapp.account.Account
import de.pelraro.android.mailapp.api.ApiRequest
import de.pelraro.android.mailapp.app.Constants
import de.pelraro.android.mailapp.interfaces.Action

internal class FoldersAccountHandler(
    private val account: Account,
    private val mailMd5: String,
    private val callback: Action
) : (Account) -> Unit {

    override operator fun invoke(refreshedAccount: Account) {
        ApiRequest(
            Constants.MAIL_GET_FOLDERS_URL,
            this.account,
            this.account.tokens
        ).executeRequest(
            FoldersResultListener(
                mailMd5,
                callback
            )
        )
    }
}
