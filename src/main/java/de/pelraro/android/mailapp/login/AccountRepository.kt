package de.pelraro.android.mailapp.login

import android.os.Build
import de.pelraro.android.mailapp.BuildConfig
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.api.AccountApi
import de.pelraro.android.mailapp.api.ApiResponse
import de.pelraro.android.mailapp.app.Constants
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase
import de.pelraro.android.mailapp.login.model.Account
import de.pelraro.android.mailapp.login.model.Me
import de.pelraro.android.mailapp.login.model.RegistraionDetails
import de.pelraro.android.mailapp.login.model.TokenBundle
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The newer code's door to the accounts: the store itself is AccountDetails (one store for both
 * generations); this adds the account calls of AccountApi.
 */
class AccountRepository @Inject constructor(
    private val accountApiProvider: Provider<AccountApi>,
    private val hasNetwork: CheckHasNetworkUseCase
) {
    private val api: AccountApi
        get() = accountApiProvider.get()

    fun hasSelectedAccount(): Boolean = AccountDetails.getSelectedAccount() != null

    /** The selected account; only to be asked for when hasSelectedAccount(). */
    fun getSelectedAccount(): Account = AccountDetails.getSelectedAccount()!!

    @get:JvmName("selectedAccount")
    val selectedAccount: Account
        get() = getSelectedAccount()

    fun getLoggedInAccounts(): List<Account> = AccountDetails.loggedInAccounts

    fun getAllAccounts(): List<Account> = AccountDetails.allAccounts

    fun getAccount(email: String): Account? = AccountDetails.getAccount(email)

    fun setSelectedAccount(account: Account) = AccountDetails.setSelectedAccount(account)

    /** Stores the account; a selected one also becomes the current account. */
    fun update(account: Account) {
        AccountDetails.update(account)
        if (account.selected) AccountDetails.setSelectedAccount(account)
    }

    fun setOldAccountNotSelected() {
        AccountDetails.allAccounts.forEach { it.selected = false }
        AccountDetails.writeCache()
    }

    fun writeCache() = AccountDetails.writeCache()

    suspend fun token(login: String, password: String): Result<TokenBundle> =
        api.token(Constants.CLIENT_ID, Constants.CLIENT_SECRET, "password", login, password)

    suspend fun accountMe(accessToken: String, countAppStart: Boolean): Result<Me> =
        api.accountMe(
            "Bearer $accessToken", if (countAppStart) "1" else "0", Build.BRAND, Build.MODEL,
            "android", Build.VERSION.RELEASE, BuildConfig.VERSION_NAME
        )

    /** Gets new tokens with the account's refresh token; false when the server refused. */
    suspend fun refresh(account: Account): Boolean = withContext(Dispatchers.IO) { refreshBlocking(account) }

    /** refresh() for callers on a background thread, such as the authenticator. */
    @Synchronized
    fun refreshBlocking(account: Account): Boolean {
        val refreshToken = account.tokens?.refreshToken ?: return false
        return try {
            val tokens = api.refreshToken(Constants.CLIENT_ID, Constants.CLIENT_SECRET, "refresh_token", refreshToken)
                .execute().body()
            if (tokens == null || !tokens.error.isNullOrEmpty() || tokens.accessToken.isEmpty()) {
                MyLog.e("AccountRepository", "${account.censoredMail} refresh failed: ${tokens?.errorDescription}")
                false
            } else {
                account.tokens = tokens
                AccountDetails.update(account)
                true
            }
        } catch (e: Exception) {
            MyLog.e("AccountRepository", "${account.censoredMail} refresh failed: $e")
            false
        }
    }

    suspend fun getRegistrationDetails(): Result<RegistraionDetails> = api.getRegistrationDetails()

    suspend fun processGoogleInAppPurchaseV2(account: Account, data: String): Result<Me> =
        api.processgoogleinapppurchasev2("Bearer ${account.accessToken}", data)

    /** Registers this device for push messages of the account (new mails into INBOX). */
    suspend fun activatePush(account: Account): Result<ApiResponse> {
        val token = MailApp.getDeviceToken()
        return api.activatePush("Bearer ${account.accessToken}", "GoogleFCM", token, token, "INBOX")
    }

    /** Unregisters this device from push messages of the account. */
    suspend fun deactivatePush(account: Account): Result<ApiResponse> =
        api.deactivatePush("GoogleFCM", MailApp.getDeviceToken(), account.email)
}
