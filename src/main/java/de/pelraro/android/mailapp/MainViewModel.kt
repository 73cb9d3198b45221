package de.pelraro.android.mailapp

import android.os.Handler
import android.os.Looper
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.api.NetworkHelper
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.app.usecase.CheckAppVersionUseCase
import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase
import de.pelraro.android.mailapp.login.model.Account
import de.pelraro.android.mailapp.login.model.AppVersionResponse
import de.pelraro.android.mailapp.login.model.Me
import de.pelraro.android.mailapp.login.usecase.UpdateAccountMeUseCase
import de.pelraro.android.mailapp.cache.mail.MailFolderCache
import de.pelraro.android.mailapp.interfaces.Action
import de.pelraro.android.mailapp.mailfolder.FolderObject
import de.pelraro.android.mailapp.navigation.FoldersAccountHandler
import de.pelraro.android.mailapp.onlineStorage.StorageFileObject
import de.pelraro.android.mailapp.settings.ThemeManager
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

    /** The colour theme (style name) of the selected account, set by loadColorWorld. */
    @get:JvmName("currentThemeLiveData")
    val currentTheme = MutableLiveData(ThemeManager.DEFAULT)

    private val mShowFolders = MutableLiveData<List<FolderObject>>()
    private val mUpdateTime = MutableLiveData<Long>()

    /** The selected account's mail folders, as last read from the folder cache. */
    val showFolders: LiveData<List<FolderObject>> = mShowFolders

    /** When those folders were fetched (epoch ms), -1 when never. */
    val updateTime: LiveData<Long> = mUpdateTime

    /** Each account's unseen inbox mails (email to count), for the drawer's account list. */
    val unseenMails = MutableLiveData<Pair<String, String>>()

    /** The online-storage file picked for a screen that asked for one (e.g. the fax screen). */
    @JvmField
    val pickStorageFile = MutableLiveData<StorageFileObject?>()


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
        loadColorWorld(AccountDetails.getSelectedAccount())
    }

    /** Java callers (and MailListFragment) read the theme as getCurrentTheme(). */
    fun getCurrentTheme(): MutableLiveData<String> = currentTheme

    /** Applies the colour theme stored for the account ("<mailMd5>@theme"), the default without. */
    fun loadColorWorld(account: de.pelraro.android.mailapp.account.Account?) {
        val md5 = account?.getMailMd5() ?: ""
        currentTheme.value = if (md5.isEmpty()) ThemeManager.DEFAULT
            else MailApp.getInstance().prefs.getString("$md5@theme", ThemeManager.DEFAULT)
    }

    /**
     * Publishes the account's cached folders: its inbox's unseen count always, the folder list and
     * its time only for the selected account.
     */
    fun readFolderCache(account: de.pelraro.android.mailapp.account.Account?) {
        if (account == null) return
        val folders = MailFolderCache.read(account.getMailMd5())
        val unseen = folders.firstOrNull { it.globalName == "INBOX" }?.unseen ?: 0
        unseenMails.value = Pair(account.email, if (unseen > 0) unseen.toString() else "")
        if (account.selected) {
            mShowFolders.value = folders
            mUpdateTime.value = MailFolderCache.getTimeStamp(account.getMailMd5())
        }
    }

    /** Loads the account's folders (mail/getfolders) into the cache, then publishes them. */
    fun requestMailFolders(account: de.pelraro.android.mailapp.account.Account?) {
        if (account == null || !MailApp.isNetworkAvailable()) return
        val main = Handler(Looper.getMainLooper())
        NetworkHelper.refreshTokenIfNeeded(account.email,
            FoldersAccountHandler(account, account.getMailMd5(), Action { main.post { readFolderCache(account) } }))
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

    companion object {
        /**
         * Set before leaving the app for a picker or another app, so coming back does not ask for
         * the PIN; the one flag of MailApp's PinRepository.
         */
        @JvmStatic
        var pinProtectionPaused: Boolean
            get() = MailApp.getInstance().pinRepository.pinProtectionPaused
            set(value) {
                MailApp.getInstance().pinRepository.pinProtectionPaused = value
            }
    }


}
