package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.fragment.app.Fragment
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp

/** Mail display: whether mails load their images without asking (both settings global). */
class EmailSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_email, container, false)
        bind(view.findViewById(R.id.sw_external_images), KEY_EXTERNAL, globalAutoLoadExternalImages())
        bind(view.findViewById(R.id.sw_embedded_images), KEY_EMBEDDED, globalAutoLoadEmbeddedImages())
        return view
    }

    private fun bind(switch: Switch, key: String, value: Boolean) {
        switch.isChecked = value
        switch.setOnCheckedChangeListener { _, checked ->
            MailApp.getInstance().prefs.edit().putBoolean(key, checked).apply()
        }
    }

    companion object {
        private const val KEY_EXTERNAL = "autoLoadExternalImages"
        private const val KEY_EMBEDDED = "autoLoadEmbeddedImages"

        @JvmStatic
        fun newInstance(): EmailSettingsFragment = EmailSettingsFragment()

        /** Whether mails load their external images without asking (global; off by default). */
        @JvmStatic
        fun globalAutoLoadExternalImages(): Boolean =
            MailApp.getInstance().prefs.getBoolean(KEY_EXTERNAL, false)

        /** Whether mails show their embedded images without asking (global; on by default). */
        @JvmStatic
        fun globalAutoLoadEmbeddedImages(): Boolean =
            MailApp.getInstance().prefs.getBoolean(KEY_EMBEDDED, true)
    }
}
