/*
 * Keeps every known account in a static map keyed by email and mirrors each change to
 * `AccountCache` through `writeCache`. `readCache` must run first, because the map starts empty.
 * Selection works through each account's `selected` flag: `setSelectedAccount` clears the flag on
 * the current account, cancels that account's requests and publishes the new email through a
 * LiveData. Removing an account or logging it out goes through `Account.logout`. Removal also
 * deletes every preference and cache entry whose key starts with the account's MD5.
 */
package de.pelraro.android.mailapp.account

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.cache.Cache
import de.pelraro.android.mailapp.cache.account.AccountCache
import de.pelraro.android.mailapp.settings.NotificationSettings
import de.pelraro.android.mailapp.settings.ThemeManager
import java.text.SimpleDateFormat
import java.util.Locale

class AccountDetails {
    companion object {
        /**
         * Holds the email of the selected account, or null after `clearSelectedAccount`. Assigning
         * `value` is LiveData's setValue, which must run on the main thread, so the same holds for
         * the selection methods that set it.
         */
        private val currentAccount: MutableLiveData<String?> = MutableLiveData()

        @JvmStatic
        fun observeCurrentAccount(): LiveData<String?> {
            return currentAccount
        }
        /**
         * The map is replaced wholesale by `readCache`, so references taken from an earlier map go
         * stale.
         */
        private var accountMap = HashMap<String, Account>()

        @JvmStatic
        fun checkTheme(acc: Account?){
            acc?.let {
                val sp = MailApp.getInstance().prefs
                // A missing theme key counts as "style_default".
                val value: String? = if (sp.contains("${acc.getMailMd5()}@theme")) sp.getString("${acc.getMailMd5()}@theme", "style_default")
                else "style_default"
                // Throws if the account has no `me`. A free-mail account whose theme is not a free
                // theme is reset to "style_default".
                if (acc.me!!.isFreeMail && !ThemeManager.isFreeTheme(value)) {
                    sp.edit().putString("${acc.getMailMd5()}@theme", "style_default").apply()
                }
            }
        }

        @JvmStatic
        fun getAccount(email: String): Account? {
            return accountMap[email]
        }

        fun removeAccount(mail: String) {
            accountMap[mail]?.let {
                // The MD5 prefix keys the account's preferences and cache; the remove below takes
                // the email.
                val mailMd5 = it.getMailMd5()
                it.logout()

                val sp = MailApp.getInstance().prefs
                // Push settings live in a separate "PushFragment" preferences file, so both files
                // are cleared by the same MD5 prefix.
                val pushSP = MailApp.getInstance().getSharedPreferences("PushFragment", Context.MODE_PRIVATE)
                clearUserPrefs(sp, mailMd5)
                clearUserPrefs(pushSP, mailMd5)
                Cache.clearUserCache(mailMd5)
            }
            // The removal and the cache write run even when the email is unknown.
            accountMap.remove(mail)
            writeCache()
        }

        @JvmStatic
        fun readCache(switchToAccount: String?) {
            try {
                // The map is replaced before the switch check. If that check throws, the new map
                // stays in place, the selection is unchanged and the account log below is skipped.
                accountMap =  AccountCache.readCache()

                switchToAccount?.let {

                    val account: Account? = accountMap[it]
                    // An account can only be switched to if it exists, is logged in and holds
                    // tokens.
                    if (account == null || !account.loggedIn || account.tokens == null) {
                        throw RuntimeException("token problem")
                    }
                    setSelectedAccount(account)
                }

                val sb = StringBuilder()
                sb.append("accounts:\n")
                val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
                for (account in accountMap.values) {
                    val tokens = account.tokens
                    // token values are masked in the log
                    val accessToken = if (tokens?.accessToken != null) "***" else "-"
                    val expireDate = if (tokens != null) sdf.format(tokens.expireDate) else "-"
                    val refreshToken = if (tokens?.refreshToken != null) "***" else "-"
                    sb.append(account.email)
                            .append("\n->access:  ").append(accessToken)
                            .append("\n->expires: ").append(expireDate)
                            .append("\n->refresh: ").append(refreshToken)
                            .append("\n->selected: ").append(account.selected)
                            .append(" loggedIn: ").append(account.loggedIn).append("\n")
                }
                MyLog.e("AccountDetails", sb.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun writeCache() {
            AccountCache.write(accountMap)
        }


        val allAccounts: MutableList<Account>
            get() = accountMap.values.sortedBy { it.sortOrder }.toMutableList()


        /**
         * The keys are collected first and then removed, with one apply per key. Every key that
         * starts with the MD5 matches, and a null prefix throws.
         */
        fun clearUserPrefs(sp: SharedPreferences, mailMd5: String?) {
            val toDelete: MutableList<String> = ArrayList()
            for (key in sp.all.keys) {
                if (key.startsWith(mailMd5!!)) {
                    toDelete.add(key)
                }
            }
            for (key in toDelete) {
                sp.edit().remove(key).apply()
            }
        }

        fun logout(email: String) {
            accountMap[email]?.let {
                NotificationSettings.deleteChannel(MailApp.getInstance().applicationContext, it)
                // The selected flag has to be read before `Account.logout`, because that call
                // clears it.
                var currentAccountHasBeenLoggedOut = false
                if (it.selected) {
                    currentAccountHasBeenLoggedOut = true
                }
                it.logout()
                if (currentAccountHasBeenLoggedOut) {
                    val loggedInAccounts = this.loggedInAccounts
                    if (loggedInAccounts.isNotEmpty()) {
                        // The next account is the first logged-in one in HashMap order, not by
                        // `sortOrder`. Selecting it writes the cache. When no logged-in account
                        // remains, the only write is the one inside `Account.logout`.
                        val next = loggedInAccounts[0]
                        if (next.loggedIn && next.tokens != null) {
                            setSelectedAccount(next)
                        }
                    }
                } else {
                    writeCache()
                }
            }
        }

        @JvmStatic
        fun getSelectedAccount(): Account? {
            // Returns the first account in HashMap order that is both selected and logged in, or
            // null if there is none.
            for (account in accountMap.values) {
                if (account.selected && account.loggedIn) {
                    return account
                }
            }
            return null
        }

        /** The newer callers' name for getSelectedAccount(). */
        @get:JvmName("selectedAccountOrNull")
        val selectedAccount: Account?
            get() = getSelectedAccount()

        @JvmStatic
        fun setSelectedAccount(account: Account) {
            val currentSelectedAccountMail = getSelectedAccount()?.email
            val newSelectedAccountMail = account.email
            // Requests are cancelled only on a real switch to a different email, so reselecting
            // the same account keeps its requests.
            if (currentSelectedAccountMail != null && currentSelectedAccountMail != newSelectedAccountMail) {
                MailApp.cancelRequests(currentSelectedAccountMail)
                val accountDetails = accountMap[currentSelectedAccountMail]
                accountDetails?.selected = false
            }
            if (account.loggedIn) {
                account.selected = true
                // Stores the passed instance, which replaces any other object held under the same
                // email.
                accountMap[newSelectedAccountMail] = account
                writeCache()
                currentAccount.value = account.email

            }
            val sb = StringBuilder()
            sb.append("setSelectedAccount() ")
            val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
            val tokens = account.tokens
            // token values are masked in the log
            val accessToken = if (tokens?.accessToken != null) "***" else "-"
            val expireDate = if (tokens != null) sdf.format(tokens.expireDate) else "-"
            val refreshToken = if (tokens?.refreshToken != null) "***" else "-"
            sb.append(account.email).append("\n->access:  ").append(accessToken).append("\n->expires: ").append(expireDate).append("\n->refresh: ").append(refreshToken)
                    .append("\n->selected: ").append(account.selected).append(" loggedIn: ").append(account.loggedIn).append("\n")

            MyLog.e("AccountDetails", sb.toString())
        }


        fun clearSelectedAccount() {
            MyLog.e("AccountDetails", "clearSelectedAccount")
            val previouslySelectedAccountMail = getSelectedAccount()?.email
            if (previouslySelectedAccountMail != null) {
                MailApp.cancelRequests(previouslySelectedAccountMail)
                getAccount(previouslySelectedAccountMail)?.selected = false
            }
            writeCache()
            currentAccount.value = null
        }


        val loggedInAccounts: List<Account>
            get() {
                val result = mutableListOf<Account>()
                accountMap.values.forEach {
                    // The result follows HashMap order, not `sortOrder`.
                    if (it.loggedIn) {
                        result.add(it)
                    }
                }
                return result.distinct()
            }

        @JvmStatic
        fun updateSortOrder(data: List<Account>) {
            for (account in data) {
                // The lookup is by email, but `indexOf` uses equals. Account does not override
                // equals, so this compares references. Example: for the list [b, a], b gets 0 and
                // a gets 1. Accounts missing from the map are skipped.
                val accountFromMap = accountMap[account.email] ?: continue
                accountFromMap.sortOrder = data.indexOf(account)
            }
            writeCache()
        }

        fun update(account: Account) {
            // This adds a new account or replaces the stored one with the same email, then
            // persists the map.
            accountMap[account.email] = account
            writeCache()
        }
    }
}
