package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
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
        val current = prefs.getString(key, "system")
        for ((value, label) in listOf("system" to R.string.design_system, "light" to R.string.design_light, "dark" to R.string.design_dark)) {
            group.addView(RadioButton(inflater.context).apply {
                setText(label)
                isChecked = value == current
                setOnClickListener { prefs.edit().putString(key, value).apply() }
            })
        }
        return group
    }

    companion object {
        @JvmStatic
        fun newInstance(): AppearanceFragment = AppearanceFragment()
    }
}
