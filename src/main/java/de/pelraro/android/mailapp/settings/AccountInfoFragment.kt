/*
 * Fills a single text view with the selected account's details: address, free or premium plan,
 * other active addresses, balance, and storage and traffic use against quota, all formatted into
 * one string resource.
 */
package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import java.util.Locale

/** The selected account's figures as the provider's "me" gives them. */
class AccountInfoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_text, container, false)
        // Requires a selected account whose provider details are already loaded; otherwise either
        // !! throws a NullPointerException.
        val account = AccountDetails.getSelectedAccount()!!
        val me = account.me!!
        val context = inflater.context
        val size = { bytes: Long -> Formatter.formatShortFileSize(context, bytes) }
        // Active addresses other than the account's own; a null anywhere along the chain yields an
        // empty list, which is shown as "-".
        val others = me.activeEmailAddresses?.allActiveEmailAdresses?.keys?.filter { it != account.email }.orEmpty()
        // The balance comes in thousandths.
        val balance = String.format(Locale.getDefault(), "%.2f", (me.balance.toDoubleOrNull() ?: 0.0) / 1000)
        // The arguments are positional, so their order must match the placeholders of
        // settings_account_info_text.
        view.findViewById<TextView>(R.id.tv_settings_text).text = getString(
            R.string.settings_account_info_text,
            account.email,
            getString(if (me.isFreeMail) R.string.settings_account_free else R.string.settings_account_premium),
            others.joinToString(", ").ifEmpty { "-" },
            balance,
            size(me.storageUsed), size(me.storageQuota),
            size(me.trafficUsed), size(me.trafficQuota)
        )
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(): AccountInfoFragment = AccountInfoFragment()
    }
}
