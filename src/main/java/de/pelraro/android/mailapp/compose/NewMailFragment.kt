// Placeholder screen: write a new mail, reply, forward, draft (J16), pending its area's issue.
package de.pelraro.android.mailapp.compose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.utilities.placeholderView
import de.pelraro.android.mailapp.mail.Attachment
import de.pelraro.android.mailapp.mail.EmailNamePair
import de.pelraro.android.mailapp.mail.MailObject

class NewMailFragment : MailDeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(requireContext(), "New mail " + arguments?.getString("to").orEmpty())

    /** Asked on back: for now the screen is simply left. */
    fun showSaveAsDraftDialog() {
        parentFragmentManager.popBackStack()
    }

    companion object {
        @JvmStatic
        fun newMail(): NewMailFragment = NewMailFragment()

        @JvmStatic
        fun newMailTo(receivers: ArrayList<EmailNamePair>): NewMailFragment = NewMailFragment().apply {
            arguments = Bundle().apply { putString("to", receivers.joinToString { "${it.name} <${it.email}>" }) }
        }

        @JvmStatic
        fun reply(mail: MailObject?, replyAll: Boolean): NewMailFragment = NewMailFragment()

        @JvmStatic
        fun forward(mail: MailObject?, attachments: ArrayList<Attachment>): NewMailFragment = NewMailFragment()

        @JvmStatic
        fun newMailFromDraft(draft: MailObject?, attachments: ArrayList<Attachment>): NewMailFragment = NewMailFragment()

        @JvmStatic
        fun sendAttachments(attachments: ArrayList<Attachment>): NewMailFragment = NewMailFragment()

        @JvmStatic
        fun sendText(text: String): NewMailFragment = NewMailFragment()

        @JvmStatic
        fun shareMail(to: String, query: Array<String?>): NewMailFragment = NewMailFragment()

        @JvmStatic
        fun shareFiles(attachments: ArrayList<Attachment>): NewMailFragment = NewMailFragment()

        @JvmStatic
        fun shareText(text: String): NewMailFragment = NewMailFragment()
    }
}
