package de.pelraro.android.mailapp.account

import androidx.fragment.app.Fragment
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.navigation.GraphHostFragment
import de.pelraro.android.mailapp.settings.AccountAddFragment
import de.pelraro.android.mailapp.settings.AccountAddFragmentArgs

/**
 * The older accounts screen's way to add an account or log a stored one in again: the same screen
 * as the newer settings.AccountAddFragment, shown in the graph host.
 */
object EditAccountFragment {

    /** Adding a new account; the address field starts with email if given. */
    @JvmStatic
    fun addAccount(email: String?): Fragment = show(true, email)

    /** Logging the stored, logged-out account in again. */
    @JvmStatic
    fun loginAccount(account: Account): Fragment = show(false, account.email)

    private fun show(add: Boolean, email: String?): Fragment = GraphHostFragment.newInstance(
        R.id.nav_fragment_settings_account_edit,
        AccountAddFragmentArgs(add).toBundle().apply { putString(AccountAddFragment.ARG_EMAIL, email) }
    )
}
