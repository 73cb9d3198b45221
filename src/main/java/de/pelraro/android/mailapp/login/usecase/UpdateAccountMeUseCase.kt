package de.pelraro.android.mailapp.login.usecase

import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase
import de.pelraro.android.mailapp.login.AccountRepository
import de.pelraro.android.mailapp.login.model.Me
import javax.inject.Inject

class UpdateAccountMeUseCase @Inject constructor(
    private val accountRepository: AccountRepository,
    private val hasNetwork: CheckHasNetworkUseCase

) {

    /**
     * Get current account info by using network, or the cached info when there is no network
     * @param countAppStart passed on to the account info request
     * @param refreshToken if set 'true' then token will be updated
     */
    suspend operator fun invoke(countAppStart: Boolean, refreshToken: Boolean): Result<Me> {

        val selectedAccount = accountRepository.getSelectedAccount()
        // Offline, the cached info on the selected account is returned with no refresh; it fails
        // if nothing was cached yet.
        if (!hasNetwork()) {
            val me = selectedAccount.me
            return if (me != null)
                Result.success(me) else Result.failure(Exception("Account Error"))
        }
        if (refreshToken) {
            val refreshTokenResult = accountRepository.refresh(selectedAccount)
            if (!refreshTokenResult) {
                return Result.failure(Exception("Refresh failed"))
            }
        }

        // The access token is read only after the optional refresh, so a refreshed token can be
        // used here.
        val meResult = accountRepository.accountMe(selectedAccount.accessToken, countAppStart)
        val me = meResult.getOrNull()
        return if (meResult.isSuccess && null != me) {
            // The fresh info is stored on the selected account and cached, so offline calls return
            // it later.
            selectedAccount.me = me
            accountRepository.writeCache()
            Result.success(me)
        } else {
            Result.failure(meResult.exceptionOrNull()!!)
        }
    }
}
