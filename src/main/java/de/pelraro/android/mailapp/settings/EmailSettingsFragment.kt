// Placeholder screen: mail display settings (images), pending its area's issue.
package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.utilities.placeholderView

class EmailSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(inflater.context, "Mail display")

    companion object {
        @JvmStatic
        fun newInstance(): EmailSettingsFragment = EmailSettingsFragment()

        /** Whether mails load their external images without asking (global; off by default). */
        @JvmStatic
        fun globalAutoLoadExternalImages(): Boolean =
            MailApp.getInstance().prefs.getBoolean("autoLoadExternalImages", false)

        /** Whether mails show their embedded images without asking (global; on by default). */
        @JvmStatic
        fun globalAutoLoadEmbeddedImages(): Boolean =
            MailApp.getInstance().prefs.getBoolean("autoLoadEmbeddedImages", true)
    }
}
