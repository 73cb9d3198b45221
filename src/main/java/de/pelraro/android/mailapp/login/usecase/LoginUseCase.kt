/*
 * Logs a user in: after a network check it requests tokens for the login and password, then
 * fetches account info with the access token, builds an Account from its email and saves it as
 * selected. A failure at any step comes back as a failed Result, not a thrown exception.
 */
package de.pelraro.android.mailapp.login.usecase

import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase
import de.pelraro.android.mailapp.login.AccountRepository
import de.pelraro.android.mailapp.login.model.Account
import javax.inject.Inject

class LoginUseCase @Inject constructor(
    private val accountRepository: AccountRepository,
    private val hasNetwork: CheckHasNetworkUseCase
) {

    suspend operator fun invoke(login: String, password: String): Result<Account> {
        MyLog.d(null)
        if (!hasNetwork()) {
            return Result.failure(Exception("No network"))
        }
        val tokenResult = accountRepository.token(login, password)
        if (tokenResult.isFailure) {
            return Result.failure(tokenResult.exceptionOrNull()!!)
        }
        val tokens = tokenResult.getOrNull()!!
        // A token call can succeed yet carry an error text, which becomes the failure message.
        if (!tokens.error.isNullOrEmpty()) {
            return Result.failure(Exception(tokens.error))
        }
        val meResult = accountRepository.accountMe(tokens.accessToken, true)
        if (meResult.isFailure) {
            return Result.failure(meResult.exceptionOrNull()!!)
        }
        val me = meResult.getOrNull()!!
        val account = Account(me.email)
        account.me = me
        account.tokens = tokens
        // Runs before the new account is flagged selected and saved.
        accountRepository.setOldAccountNotSelected()
        MyLog.d(account.censoredMail + " true")
        account.isSelected = true
        accountRepository.update(account)
        return Result.success(account)
    }
}
