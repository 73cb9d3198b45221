package de.pelraro.android.mailapp

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.app.usecase.CheckAppVersionUseCase
import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase
import de.pelraro.android.mailapp.login.model.Account
import de.pelraro.android.mailapp.login.model.AppVersionResponse
import de.pelraro.android.mailapp.login.model.Me
import de.pelraro.android.mailapp.login.usecase.UpdateAccountMeUseCase
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Die MainViewModel entält die wichtigsten Funktionen der App:
 * isNetworkAvailable() prüft, ob eine Netzwerkverbindung besteht
 * checkAppVersion() führt den Check durch, ob der installierte Build noch aktuell genug ist
 * updateMe() aktualisiert den internen Account Status
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    private val checkAppVersionUseCase: CheckAppVersionUseCase,
    private val isNetworkAvailableUseCase: CheckHasNetworkUseCase,
    private val updateAccountMeUseCase: UpdateAccountMeUseCase
) : ViewModel() {

    var titleSetter: ((String) -> Unit)? = null
    @JvmField
    var lockInterstitialVisible = ObservableBoolean(false)
    var navbarVisible = ObservableBoolean(false)
    @JvmField
    var fabVisible = ObservableField(false)


    // login activity requires authentication
    var showLogin: Boolean = false
    private var mAccount: Account? = null

    var checked = false


    /**
     * Picks the account in this order: the repository's selected account, else the first logged-in
     * account, else none, in which case the login screen is requested.
     */
    init {
        MyLog.d(null, identity + "::init")
        if (MailApp.getInstance().accountRepository.hasSelectedAccount()) {
            mAccount = MailApp.getInstance().accountRepository.getSelectedAccount()
            showLogin = false
        } else {
            val loggedInAccounts = MailApp.getInstance().accountRepository.getLoggedInAccounts()
            if (loggedInAccounts.isEmpty()) {
                mAccount = null
                showLogin = true
            } else {
                // This fallback account is only held here; it is not stored as the selected
                // account in the repository.
                mAccount = loggedInAccounts[0]
                showLogin = false
            }
        }
    }

    fun setNavbarVisible(visible: Boolean) {
        navbarVisible.set(visible)
    }

    fun setToolbarTitle(title: String) {
        // With no titleSetter attached, the title is silently dropped.
        titleSetter?.let{
            it(title)
        }
    }

    fun switchAccount(email: String?) {
        // False only when a selected account exists and already has this email, so re-selecting
        // the current account changes nothing.
        val switchingAccount = !(MailApp.getInstance().accountRepository.hasSelectedAccount()
                && (MailApp.getInstance().accountRepository.getSelectedAccount().email == email))
        // A null email leaves both the account and showLogin untouched.
        if (email != null && switchingAccount) {
            val account: Account? = MailApp.getInstance().accountRepository.getAccount(email)
            if (account != null && account.loggedIn && account.hasTokens()) {
                MailApp.getInstance().accountRepository.setSelectedAccount(account)
                mAccount = account
                showLogin = false
            } else {
                // An unknown, logged-out or token-less account keeps the previous account and
                // selection and only asks for login.
                showLogin = true
            }
        }
    }

    /**
     * Class name plus hex identity hash, e.g. "MainViewModel@1a2b3c", to tell instances apart in
     * the log.
     */
    private val identity: String
        get() = javaClass.simpleName + "@" + Integer.toHexString(System.identityHashCode(this))


    fun isNetworkAvailable() = isNetworkAvailableUseCase()

    /**
     * Runs in viewModelScope, so once the ViewModel is cleared the check is cancelled and onResult
     * may never be called.
     */
    fun checkAppVersion(versionCode:Int, onResult: (result: Result<AppVersionResponse?>) -> Unit) {
        viewModelScope.launch { checkAppVersionUseCase(onResult, versionCode) }
    }
    fun updateMe(countAppStart: Boolean, onResult: (result: Result<Me>) -> Unit) {
        viewModelScope.launch { onResult(updateAccountMeUseCase(countAppStart = countAppStart, refreshToken = true)) }
    }


}
