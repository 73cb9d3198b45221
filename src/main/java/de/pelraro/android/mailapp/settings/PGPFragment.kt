/*
 * Shows a single switch bound to the global "pgp" preference. The change listener either stores
 * the new state or, when the switch is turned on without OpenKeychain, turns it back off and shows
 * a dialog explaining why.
 */
package de.pelraro.android.mailapp.settings

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.fragment.app.Fragment
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp

/** PGP in mails (global pref "pgp"): needs the OpenKeychain app, so it stays off while that is missing. */
class PGPFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_switch, container, false)
        val prefs = MailApp.getInstance().prefs
        val switch = view.findViewById<Switch>(R.id.sw_setting)
        switch.setText(R.string.settings_pgp_enable)
        // A missing "pgp" value counts as off.
        switch.isChecked = prefs.getBoolean("pgp", false)
        switch.setOnCheckedChangeListener { _, on ->
            if (on && !MailApp.checkOpenKeychainInstallation()) {
                // Setting isChecked here runs this listener again with on false, which takes the
                // else branch and stores false.
                switch.isChecked = false
                // The OK button has no listener of its own, so tapping it only closes the dialog.
                AlertDialog.Builder(requireContext())
                    .setMessage(R.string.settings_pgp_not_installed)
                    .setPositiveButton(R.string.ok, null)
                    .show()
            } else {
                // Turning the switch off is stored without any check.
                prefs.edit().putBoolean("pgp", on).apply()
            }
        }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(): PGPFragment = PGPFragment()
    }
}
