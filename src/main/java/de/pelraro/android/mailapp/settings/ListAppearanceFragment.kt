/*
 * Builds one radio button per choice into the inflated RadioGroup and stores the tapped choice as
 * a boolean in the app-wide prefs. The key includes the selected account's getMailMd5() value, so
 * each account keeps its own choice.
 */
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

/** Mail list appearance: advanced or compact ("<mailMd5>@list_appearance_advanced", advanced by default). */
class ListAppearanceFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A selected account is required here; the !! throws when there is none.
        val key = AccountDetails.getSelectedAccount()!!.getMailMd5() + "@list_appearance_advanced"
        val prefs = MailApp.getInstance().prefs
        val group = inflater.inflate(R.layout.fragment_settings_choice, container, false) as RadioGroup
        // A key never written reads as true, so an account that never chose sees advanced checked.
        val current = prefs.getBoolean(key, true)
        for ((value, label) in listOf(true to R.string.advanced, false to R.string.compact)) {
            group.addView(RadioButton(inflater.context).apply {
                setText(label)
                // Only one of the two buttons matches current, so exactly one starts checked.
                isChecked = value == current
                // Nothing is written until a button is tapped, and apply() writes in the
                // background.
                setOnClickListener { prefs.edit().putBoolean(key, value).apply() }
            })
        }
        return group
    }

    companion object {
        @JvmStatic
        fun newInstance(): ListAppearanceFragment = ListAppearanceFragment()
    }
}
