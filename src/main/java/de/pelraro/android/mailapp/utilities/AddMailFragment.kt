/*
 * Shows a display name and mail address taken from the fragment arguments, and offers two buttons
 * for them. One button builds a new Contact with that name and address and opens the new-contact
 * screen. The other passes only the address on to the flow that adds it to a contact already in
 * the address book. Instances come from newInstance, which stores both arguments; requireArguments
 * throws for a fragment built without any.
 */
package de.pelraro.android.mailapp.utilities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.addressbook.Contact
import de.pelraro.android.mailapp.addressbook.model.MailAddress
import de.pelraro.android.mailapp.app.MailDeFragment

/**
 * Puts a mail address (e.g. a mail's sender) into the address book: as a new contact, or added to
 * a contact chosen from the address book.
 */
class AddMailFragment : MailDeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_add_mail, container, false)
        // A missing or null argument becomes an empty string, so the text views and the new
        // Contact never get null.
        val displayName = requireArguments().getString(ARG_DISPLAY_NAME) ?: ""
        val email = requireArguments().getString(ARG_EMAIL) ?: ""
        view.findViewById<TextView>(R.id.tv_add_mail_name).text = displayName
        view.findViewById<TextView>(R.id.tv_add_mail_address).text = email
        view.findViewById<View>(R.id.btn_add_mail_new_contact).setOnClickListener {
            val contact = Contact()
            contact.mDisplayName = displayName
            contact.mMailAddresses.add(MailAddress().apply { mMailAddress = email })
            nav.openNewContactFragment(contact)
        }
        view.findViewById<View>(R.id.btn_add_mail_existing_contact).setOnClickListener {
            nav.addToContact(email)
        }
        return view
    }

    companion object {
        private const val ARG_DISPLAY_NAME = "AddMailFragment_display_name"
        private const val ARG_EMAIL = "AddMailFragment_email"

        @JvmStatic
        fun newInstance(displayName: String?, email: String?): AddMailFragment {
            val fragment = AddMailFragment()
            // The keys are private to this class, so onCreateView can only read what newInstance
            // stored; null values are put as they are and turned into empty strings on reading.
            fragment.arguments = Bundle().apply {
                putString(ARG_DISPLAY_NAME, displayName)
                putString(ARG_EMAIL, email)
            }
            return fragment
        }
    }
}
