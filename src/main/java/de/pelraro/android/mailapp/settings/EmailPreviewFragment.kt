/*
 * Offers one, two or three lines of preview as radio buttons and saves the picked count as an int
 * per account, under the selected account's mail hash plus "@email_preview_max_lines".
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

/** Lines of mail text the mail list previews: one to three ("<mailMd5>@email_preview_max_lines", one by default). */
class EmailPreviewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val key = AccountDetails.getSelectedAccount()!!.getMailMd5() + "@email_preview_max_lines"
        val prefs = MailApp.getInstance().prefs
        val group = inflater.inflate(R.layout.fragment_settings_choice, container, false) as RadioGroup
        // When no value is stored, one line is assumed; a stored value outside 1 to 3 leaves no
        // button checked.
        val current = prefs.getInt(key, 1)
        for ((value, label) in listOf(1 to R.string.one_line, 2 to R.string.two_lines, 3 to R.string.three_lines)) {
            group.addView(RadioButton(inflater.context).apply {
                setText(label)
                isChecked = value == current
                // A click only writes the pref; nothing here refreshes the mail list.
                setOnClickListener { prefs.edit().putInt(key, value).apply() }
            })
        }
        return group
    }

    companion object {
        @JvmStatic
        fun newInstance(): EmailPreviewFragment = EmailPreviewFragment()
    }
}
