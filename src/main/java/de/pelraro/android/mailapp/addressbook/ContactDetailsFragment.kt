// Placeholder screen: a contact's details (J21), pending its area's issue.
package de.pelraro.android.mailapp.addressbook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.utilities.placeholderView

class ContactDetailsFragment : MailDeFragment() {

    /** The contact shown. */
    var contact: Contact? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(requireContext(), "Contact details")
}
