/*
 * Shows one contact's name, icon and a list of rows built from its mail addresses, mobile numbers
 * and fax numbers; a tapped row's kind decides whether a mail, an SMS or a fax is started. The
 * contact in ContactDetailsViewModel takes precedence over the one set on the field. Each change
 * of the shared ContactsViewModel contacts swaps in the equal contact from the new address book
 * and rebuilds the screen. Deleting asks first, waits for the server, and only then removes the
 * contact locally and goes back.
 */
package de.pelraro.android.mailapp.addressbook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.addressbook.ContactDetailsAdapter.ContactAdapterDetails
import de.pelraro.android.mailapp.app.MailDeFragment

/**
 * A contact's addresses and numbers: a tapped address starts a mail, a mobile number an SMS, a fax
 * number a fax to it. The contact comes from ContactDetailsViewModel (or is set directly) and is
 * read fresh from the address book after an edit.
 */
class ContactDetailsFragment : MailDeFragment() {

    /** The contact shown. */
    var contact: Contact? = null

    private lateinit var contactsVm: ContactsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_contact_details, container, false)
        contactsVm = ViewModelProvider(requireActivity())[ContactsViewModel::class.java]
        // If the view model holds no contact, the value set directly on the field is kept.
        contact = ViewModelProvider(requireActivity())[ContactDetailsViewModel::class.java].mContact ?: contact
        // Only when the new address book holds no contact equal to the shown one does the screen
        // keep the old object, so it is never left empty.
        contactsVm.contacts.observe(viewLifecycleOwner) { addressbook ->
            val shown = contact ?: return@observe
            contact = addressbook?.mailDeContacts?.find { it == shown } ?: shown
            show(view, contact!!)
        }
        // Fills the screen at once from the known contact, without waiting for the address book to
        // arrive.
        contact?.let { show(view, it) }
        return view
    }

    private fun show(view: View, contact: Contact) {
        view.findViewById<TextView>(R.id.contact_details_name).text = contact.shownName()
        view.findViewById<ImageView>(R.id.contact_details_icon).showContactIcon(viewLifecycleOwner, contactsVm, contact)
        val rows = ArrayList<ContactAdapterDetails>()
        for (mail in contact.mMailAddresses) {
            val label = if (mail.mIsPrivate) R.string.contact_mail_private else R.string.contact_mail_business
            // An entry without an address is skipped by continue. Rows therefore holds only real
            // values, and list positions match its indices.
            rows.add(ContactAdapterDetails(getString(label), mail.mMailAddress ?: continue, ContactDetailsAdapter.MAIL))
        }
        for (number in contact.mMobilePhones) {
            rows.add(ContactAdapterDetails(getString(R.string.contact_mobile_label), number.mNumber ?: continue, ContactDetailsAdapter.SMS))
        }
        for (number in contact.mFaxes) {
            rows.add(ContactAdapterDetails(getString(R.string.contact_fax_label), number.mNumber ?: continue, ContactDetailsAdapter.FAX))
        }
        val list = view.findViewById<ListView>(R.id.contact_details_list)
        list.adapter = ContactDetailsAdapter(rows)
        // The listener indexes the same rows list the adapter was built from, so the position maps
        // to the tapped row.
        list.setOnItemClickListener { _, _, position, _ ->
            val row = rows[position]
            // A row whose kind is neither MAIL nor SMS is treated as a fax.
            when (row.kind) {
                ContactDetailsAdapter.MAIL -> nav.startMail(row, contact.mDisplayName)
                ContactDetailsAdapter.SMS -> nav.startSms(row)
                else -> nav.startFax(requireActivity(), AccountDetails.getSelectedAccount()!!, row)
            }
        }
        // The title is reset on every rebuild, so a renamed contact shows its new name after an
        // edit.
        nav.setTitle(contact.shownName())
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.contact_details, menu)
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // With no contact shown, neither edit nor delete can act, so the item is left unhandled.
        val shown = contact ?: return false
        when (item.itemId) {
            R.id.menu_contact_edit -> nav.startEditContactFragment(shown, null)
            R.id.menu_contact_delete -> askDelete(shown)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /** Deletes the contact on the server and then from the address book, after asking. */
    private fun askDelete(shown: Contact) {
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.contact_delete_title)
            .setMessage(getString(R.string.contact_delete_question, shown.shownName()))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.delete) { _, _ ->
                contactsVm.deleteAddressbookContacts(shown.mId, {
                    // Reached only after the server confirms the deletion. The local copy is
                    // removed and the screen goes back; a failure instead keeps the contact and
                    // shows the reason in a toast.
                    contactsVm.delete(shown)
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }, { reason ->
                    Toast.makeText(context, getString(R.string.contact_delete_error, reason), Toast.LENGTH_LONG).show()
                })
            }
            .show()
    }
}
