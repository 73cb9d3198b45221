/*
 * Shows one switch bound to the global "debugging" boolean, which is off when never set. Each
 * toggle writes the new state at once, and the key has no account prefix.
 */
package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.fragment.app.Fragment
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp

/** The global "debugging" pref, which shows this screen's row in the settings hub; switching it off hides the row. */
class DebuggingFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_switch, container, false)
        val switch = view.findViewById<Switch>(R.id.sw_setting)
        switch.setText(R.string.settings_debugging_enable)
        switch.isChecked = MailApp.getInstance().prefs.getBoolean("debugging", false)
        // The listener is attached only after isChecked is set, so setting the initial state does
        // not write the pref.
        switch.setOnCheckedChangeListener { _, on ->
            MailApp.getInstance().prefs.edit().putBoolean("debugging", on).apply()
        }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(): DebuggingFragment = DebuggingFragment()
    }
}
