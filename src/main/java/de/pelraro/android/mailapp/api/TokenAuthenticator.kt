package de.pelraro.android.mailapp.api

import de.pelraro.android.mailapp.login.AccountRepository
import javax.inject.Provider
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * On a 401 refreshes the tokens of the account whose access token was sent and repeats the request
 * once with the new one; gives up (null) when that is not possible.
 */
class TokenAuthenticator(private val accountRepository: Provider<AccountRepository>) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        if (response.priorResponse != null) return null
        val sent = response.request.header("Authorization")?.removePrefix("Bearer ") ?: return null
        val repository = accountRepository.get()
        val account = repository.getAllAccounts().firstOrNull { it.tokens?.accessToken == sent } ?: return null
        if (!repository.refreshBlocking(account)) return null
        return response.request.newBuilder().header("Authorization", "Bearer ${account.accessToken}").build()
    }
}
