/*
 * Offers three radio buttons for the app design and stores the choice per account, under the
 * selected account's mail hash plus "@design". A click saves the value and applies it at once to
 * the hosting activity through nightMode. nightMode maps any other or missing value, null
 * included, to following the system.
 */
package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.app.MailApp

/** Design of the app: as the system, light or dark ("<mailMd5>@design", as the settings hub reads it). */
class AppearanceFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val key = AccountDetails.getSelectedAccount()!!.getMailMd5() + "@design"
        val prefs = MailApp.getInstance().prefs
        val group = inflater.inflate(R.layout.fragment_settings_choice, container, false) as RadioGroup
        // A missing key falls back to "system", so that button starts checked on first use.
        val current = prefs.getString(key, "system")
        for ((value, label) in listOf("system" to R.string.design_system, "light" to R.string.design_light, "dark" to R.string.design_dark)) {
            group.addView(RadioButton(inflater.context).apply {
                setText(label)
                isChecked = value == current
                setOnClickListener {
                    // The value is saved before the activity's local night mode is switched
                    // through nightMode below, so the new design shows without leaving the screen.
                    prefs.edit().putString(key, value).apply()
                    (requireActivity() as AppCompatActivity).delegate.localNightMode = nightMode(value)
                }
            })
        }
        return group
    }

    companion object {
        @JvmStatic
        fun newInstance(): AppearanceFragment = AppearanceFragment()

        /** The app's night mode for a design value: dark, light, else as the system. */
        @JvmStatic
        fun nightMode(design: String?): Int = when (design) {
            "dark" -> AppCompatDelegate.MODE_NIGHT_YES
            "light" -> AppCompatDelegate.MODE_NIGHT_NO
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
    }
}
