package de.pelraro.android.mailapp.app

import de.pelraro.android.mailapp.MainActivity
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails

/**
 * App-wide events raised by code without a screen: log-outs the server forces, an ended session,
 * maintenance. The activity in front shows what follows.
 */
class BroadcastHelper(private val app: MailApp) {

    fun logoutAll() {
        AccountDetails.loggedInAccounts.forEach { AccountDetails.logout(it.email) }
        afterLogout()
    }

    fun logout(email: String) {
        AccountDetails.logout(email)
        afterLogout()
    }

    /** With no account left logged in, the PIN is switched off and the login screen shown. */
    private fun afterLogout() {
        if (AccountDetails.getSelectedAccount() == null) {
            AccountDetails.clearSelectedAccount()
            app.pinRepository.setPinProtectionActive(false)
            (app.currentActivity as? MainActivity)?.let { it.runOnUiThread { it.mvm.showLogin = true; it.showLogin() } }
        }
    }

    fun showInvalidSessionDialog(email: String) {
        MailApp.dialogHelper.showMessage(R.string.session_invalid_title, MailApp.get(R.string.session_invalid_message, email))
        logout(email)
    }

    fun showMaintenanceDialog() {
        MailApp.dialogHelper.showMessage(R.string.maintenance_title, MailApp.get(R.string.maintenance_message))
    }
}
