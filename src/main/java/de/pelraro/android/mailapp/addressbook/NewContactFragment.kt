// Placeholder screen: new / edit contact (J22), pending its area's issue.
package de.pelraro.android.mailapp.addressbook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.utilities.placeholderView

class NewContactFragment : MailDeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(requireContext(), "New contact")

    companion object {
        @JvmField
        val TAG: String = NewContactFragment::class.java.name

        @JvmStatic
        fun newContact(): NewContactFragment = NewContactFragment()

        @JvmStatic
        fun newContact(contact: Contact?): NewContactFragment = NewContactFragment()

        @JvmStatic
        fun editContact(contact: Contact?): NewContactFragment = NewContactFragment()

        @JvmStatic
        fun editContactWithData(contact: Contact?, emailData: String): NewContactFragment = NewContactFragment()
    }
}
