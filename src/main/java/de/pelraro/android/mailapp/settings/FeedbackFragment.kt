package de.pelraro.android.mailapp.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp

/** Feedback: a mail to the support address (R.string.support), written in a mail app the user picks. */
class FeedbackFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_text, container, false)
        view.findViewById<TextView>(R.id.tv_settings_text).setText(R.string.settings_feedback_text)
        view.findViewById<Button>(R.id.btn_settings_action).apply {
            visibility = View.VISIBLE
            setText(R.string.info_send_mail)
            setOnClickListener { sendSupportMail(this@FeedbackFragment) }
        }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(): FeedbackFragment = FeedbackFragment()

        /** Opens the mail chooser with a mail to the support address. */
        fun sendSupportMail(fragment: Fragment) {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "message/rfc822"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(MailApp.get(R.string.support)))
            try {
                // Leaving for the mail app does not ask for the PIN on return.
                MailApp.getInstance().pinRepository.pinProtectionPaused = true
                fragment.startActivity(Intent.createChooser(emailIntent, MailApp.get(R.string.info_send_mail)))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }
}
