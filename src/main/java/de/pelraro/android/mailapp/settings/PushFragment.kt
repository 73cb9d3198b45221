/*
 * Shows one switch for the selected account. Each change is first written to the prefs and then
 * passed to the account repository inside a coroutine tied to this fragment's lifecycle, which
 * activates or deactivates push for that account.
 */
package de.pelraro.android.mailapp.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp
import kotlinx.coroutines.launch

/**
 * Push messages of new mails for the selected account, on by default: kept in the prefs file
 * "PushFragment" under "<mailMd5>@push" and registered with the provider or withdrawn.
 */
class PushFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_switch, container, false)
        val repository = MailApp.getInstance().accountRepository
        // The account is read once, when the view is made, and the listener below keeps using that
        // same account.
        val account = repository.getSelectedAccount()
        val prefs = MailApp.getInstance().getSharedPreferences("PushFragment", Context.MODE_PRIVATE)
        val key = account.getMailMd5() + "@push"
        val switch = view.findViewById<Switch>(R.id.sw_setting)
        switch.setText(R.string.settings_push_new_mails)
        // A key never written reads as true, so push shows as on until it is switched off.
        switch.isChecked = prefs.getBoolean(key, true)
        switch.setOnCheckedChangeListener { _, on ->
            prefs.edit().putBoolean(key, on).apply()
            // The pref is already written before this call runs, whatever the call's outcome.
            // lifecycleScope is cancelled when the fragment is destroyed.
            lifecycleScope.launch {
                if (on) repository.activatePush(account) else repository.deactivatePush(account)
            }
        }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(): PushFragment = PushFragment()
    }
}
