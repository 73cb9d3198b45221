/*
 * Lists the contacts held by the activity-wide ContactsViewModel, sorted by shown name, and
 * refills the list whenever the view model's contacts change. The emailData argument switches the
 * screen from browsing to picking: it hides the options menu, shows a hint naming the address, and
 * sends a tapped contact to the edit screen with that address instead of to its details.
 * onCreateView starts observing before it asks for a load, so the loaded result reaches the
 * adapter.
 */
package de.pelraro.android.mailapp.addressbook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailDeFragment

/**
 * The account's contacts. With the argument "emailData" (an address to add to a contact) a tapped
 * contact opens its edit screen with that address; otherwise its details.
 */
class AddressbookFragment : MailDeFragment() {

    /**
     * Taken from the activity rather than this fragment, so every screen that asks the activity
     * for ContactsViewModel sees the same contacts.
     */
    private lateinit var contactsVm: ContactsViewModel
    /**
     * Read from the arguments on each access, so it is still there after the fragment is
     * recreated.
     */
    private val emailData: String?
        get() = arguments?.getString("emailData")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The only menu entry creates a new contact, so the menu is offered only when no address
        // is waiting to be added to a contact.
        setHasOptionsMenu(emailData == null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_addressbook, container, false)
        contactsVm = ViewModelProvider(requireActivity())[ContactsViewModel::class.java]
        emailData?.let {
            val hint = view.findViewById<TextView>(R.id.addressbook_hint)
            hint.text = getString(R.string.addressbook_choose_contact, it)
            hint.visibility = View.VISIBLE
        }
        val list = view.findViewById<ListView>(R.id.addressbook_list)
        // The ListView shows this view in place of the list while the adapter has no rows, for
        // example before the first load or for an empty address book.
        list.emptyView = view.findViewById(R.id.addressbook_empty)
        val adapter = ContactListAdapter()
        list.adapter = adapter
        // The position refers to the sorted list, which is what getItem reads.
        list.setOnItemClickListener { _, _, position, _ ->
            val contact = adapter.getItem(position)
            val data = emailData
            if (data == null) nav.startContactDetailsFragment(activity, contact) else nav.startEditContactFragment(contact, data)
        }
        // A null address book or a null contact list counts as empty, so the empty view appears
        // instead of an error.
        contactsVm.contacts.observe(viewLifecycleOwner) { adapter.show(it?.mailDeContacts.orEmpty()) }
        // Runs after observe, so the result of this load is delivered to the observer above.
        contactsVm.loadMailDeAddressbook(false)
        return view
    }

    override fun onResume() {
        super.onResume()
        nav.setTitle(getString(R.string.title_adressbook))
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.addressbook, menu)
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.menu_contact_new) return super.onOptionsItemSelected(item)
        nav.startNewContactFragment()
        return true
    }

    /** The contacts by shown name, each with its avatar. */
    private inner class ContactListAdapter : BaseAdapter() {
        private var contacts: List<Contact> = emptyList()

        fun show(list: List<Contact>) {
            // Sorting on the lowercased name ignores case: "bert", "Anna" and "Carl" are shown as
            // Anna, bert, Carl.
            contacts = list.sortedBy { it.shownName().lowercase() }
            notifyDataSetChanged()
        }

        override fun getCount(): Int = contacts.size

        override fun getItem(position: Int): Contact = contacts[position]

        /**
         * The id is just the position, so it changes whenever a new list is shown.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused. Both name and icon are set on every call, so nothing from
            // the row's earlier contact remains.
            val row = convertView ?: layoutInflater.inflate(R.layout.addressbook_list_item, parent, false)
            val contact = contacts[position]
            row.findViewById<TextView>(R.id.contact_name).text = contact.shownName()
            row.findViewById<ImageView>(R.id.contact_icon).showContactIcon(viewLifecycleOwner, contactsVm, contact)
            return row
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): AddressbookFragment = AddressbookFragment()
    }
}
