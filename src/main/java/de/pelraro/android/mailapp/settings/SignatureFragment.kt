/*
 * Fills the text field from the app prefs when the view is made and writes it back in onPause.
 * This means that leaving the screen, or sending the app to the background, stores whatever has
 * been typed.
 */
package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.app.MailApp

/** The signature that the selected account's new mails take ("<mailMd5>@signature"); kept when the screen is left. */
class SignatureFragment : Fragment() {

    private lateinit var field: EditText

    /**
     * This is a getter, so the read and the write each use the account selected at that moment.
     */
    private val key get() = AccountDetails.getSelectedAccount()!!.getMailMd5() + "@signature"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_signature, container, false)
        field = view.findViewById(R.id.edt_signature)
        // With no stored signature the field starts empty.
        field.setText(MailApp.getInstance().prefs.getString(key, ""))
        return view
    }

    override fun onPause() {
        super.onPause()
        // apply() saves in the background, so pausing is not held up by the write.
        MailApp.getInstance().prefs.edit().putString(key, field.text.toString()).apply()
    }

    companion object {
        @JvmStatic
        fun newInstance(): SignatureFragment = SignatureFragment()
    }
}
