/*
 * Shows the contact form and saves it through the repository. The factory functions put the
 * contact (as JSON), the edit flag and an optional address into the arguments. onCreate reads them
 * back and onCreateView fills the fields. The save menu item takes one of two paths. With both an
 * address and a contact, only addEmailToContact is called, and on success the back stack is popped
 * to AddressbookFragment. Otherwise every field goes as a text part to the edit or add request,
 * and the returned contact updates the shared ContactsViewModel before the screen goes back.
 * Failures of either path end in a toast.
 */
package de.pelraro.android.mailapp.addressbook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.addressbook.mapper.toContact
import de.pelraro.android.mailapp.addressbook.model.GetContactResponse
import de.pelraro.android.mailapp.addressbook.model.MailAddress
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeFragment
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Form of a new contact (empty, or prefilled e.g. from a mail's sender) or of an edited one. With
 * emailData the contact is shown with that address added and saving adds just the address.
 */
class NewContactFragment : MailDeFragment() {

    /**
     * Taken from the activity in onCreateView, so it is the instance other fragments of the same
     * activity get and is set before the save menu can be used.
     */
    private lateinit var contactsVm: ContactsViewModel
    /**
     * Read from the arguments in onCreate; null for an empty new form.
     */
    private var contact: Contact? = null
    /**
     * Picks the edit request over the add request when saving, and the screen title.
     */
    private var edit = false
    /**
     * An address to add to the contact; when set, the fields are locked and saving with a contact
     * sends only this address.
     */
    private var emailData: String? = null

    /**
     * Field ids in the order they are filled and sent; a field's position becomes the index of its
     * part, so the four mail fields are mailAddresses[0] to mailAddresses[3].
     */
    private val nameFields = intArrayOf(R.id.edt_contact_firstname, R.id.edt_contact_surname)
    private val mailFields = intArrayOf(R.id.edt_contact_mail1, R.id.edt_contact_mail2, R.id.edt_contact_mail3, R.id.edt_contact_mail4)
    private val mobileFields = intArrayOf(R.id.edt_contact_mobile1, R.id.edt_contact_mobile2)
    private val faxFields = intArrayOf(R.id.edt_contact_fax1, R.id.edt_contact_fax2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val args = requireArguments()
        // The contact is stored as JSON in the arguments, so it is read back the same way when the
        // fragment is recreated.
        contact = args.getString(ARG_CONTACT)?.let { Gson().fromJson(it, Contact::class.java) }
        edit = args.getBoolean(ARG_EDIT)
        emailData = args.getString(ARG_EMAIL_DATA)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_new_contact, container, false)
        contactsVm = ViewModelProvider(requireActivity())[ContactsViewModel::class.java]
        // Filled only when there is no saved state; on recreation the fields get back their own
        // saved text instead.
        if (savedInstanceState == null) contact?.let { fill(view, it) }
        emailData?.let { data ->
            mailFields.map { view.findViewById<EditText>(it) }.firstOrNull { it.text.isEmpty() }?.setText(data)
            // After the address has gone into the first empty mail field (into none if all four
            // are full), every name, mail, mobile and fax field is disabled.
            for (id in nameFields + mailFields + mobileFields + faxFields) view.findViewById<View>(id).isEnabled = false
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        nav.setTitle(getString(if (edit) R.string.contact_edit else R.string.contact_new))
    }

    /**
     * Each zip stops at the shorter side, so a contact with six addresses shows its first four,
     * and one with a single address leaves three mail fields empty.
     */
    private fun fill(view: View, contact: Contact) {
        var first = contact.mFirstname
        var last = contact.mSurname
        if (first == null && last == null) {
            // e.g. a mail's sender: only the display name is known
            first = contact.mDisplayName.substringBefore(' ')
            // The name is split at the first space, e.g. "first middle last" gives "first" and
            // "middle last"; a name without a space is all first name with an empty surname.
            last = contact.mDisplayName.substringAfter(' ', "")
        }
        view.findViewById<EditText>(R.id.edt_contact_firstname).setText(first)
        view.findViewById<EditText>(R.id.edt_contact_surname).setText(last)
        mailFields.zip(contact.mMailAddresses) { id, mail -> view.findViewById<EditText>(id).setText(mail.mMailAddress) }
        mobileFields.zip(contact.mMobilePhones) { id, number -> view.findViewById<EditText>(id).setText(number.mNumber) }
        faxFields.zip(contact.mFaxes) { id, number -> view.findViewById<EditText>(id).setText(number.mNumber) }
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.contact_new, menu)
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.menu_contact_save) return super.onOptionsItemSelected(item)
        save()
        return true
    }

    private fun save() {
        val repository = MailApp.getInstance().addressbookRepository as AddressbookRepositoryImpl
        val view = requireView()
        // Read once before launching, so the coroutine works with the values as they were when
        // save was pressed.
        val old = contact
        val data = emailData
        viewLifecycleOwner.lifecycleScope.launch {
            // The address-only path needs the contact as well: with an address but no contact, the
            // full form is sent instead.
            if (data != null && old != null) {
                repository.addEmailToContact(old.mId, data, {
                    // On success the same address is added to the local contact as private, so the
                    // view model gets the contact with its new address.
                    old.mMailAddresses.add(MailAddress().apply { mMailAddress = data; mIsPrivate = true })
                    contactsVm.update(old, true)
                    // back to where the address came from (before the contact was chosen)
                    parentFragmentManager.popBackStack(AddressbookFragment::class.java.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }, ::failed)
                return@launch
            }
            val parts = HashMap<String, RequestBody>()
            fun put(key: String, id: Int) {
                // Each field is sent trimmed, even when empty: "  x " becomes "x" and a blank
                // field an empty part.
                parts[key] = view.findViewById<EditText>(id).text.toString().trim().toRequestBody("text/plain".toMediaType())
            }
            // contactId is sent only when editing an existing contact.
            if (edit && old != null) parts["contactId"] = old.mId.toRequestBody("text/plain".toMediaType())
            put("firstname", R.id.edt_contact_firstname)
            put("surname", R.id.edt_contact_surname)
            // The index keys the part, e.g. the third mail field becomes mailAddresses[2].
            mailFields.forEachIndexed { i, id -> put("mailAddresses[$i]", id) }
            mobileFields.forEachIndexed { i, id -> put("mobileNumbers[$i]", id) }
            faxFields.forEachIndexed { i, id -> put("faxNumbers[$i]", id) }
            // no picture chosen: an empty part leaves the contact's picture as it is
            val picture = MultipartBody.Part.createFormData("picture", "")
            // On success the contact stored by the server goes into the view model, the keyboard
            // is hidden and the screen goes back as with the back key.
            val saved: (GetContactResponse) -> Unit = { answer ->
                contactsVm.update(answer.contact!!.toContact(), edit)
                hideKeyboard()
                activity?.onBackPressedDispatcher?.onBackPressed()
                Unit
            }
            // Both requests get the same parts, picture and callbacks; only edit decides which one
            // is made.
            if (edit) {
                repository.editAddressbookContact(parts, picture, saved, ::failed)
            } else {
                repository.addAddressbookContact(parts, picture, saved, ::failed)
            }
        }
    }

    /**
     * Shared error path of all save requests: the reason is put into the contact_save_error text.
     */
    private fun failed(reason: String) {
        Toast.makeText(context, getString(R.string.contact_save_error, reason), Toast.LENGTH_LONG).show()
    }

    companion object {
        @JvmField
        val TAG: String = NewContactFragment::class.java.name
        private const val ARG_CONTACT = "NewContactFragment_contact"
        private const val ARG_EDIT = "NewContactFragment_edit"
        private const val ARG_EMAIL_DATA = "NewContactFragment_emailData"

        /**
         * All factories go through here. The contact is kept as a JSON string in the Bundle, and a
         * null contact or address is read back as null.
         */
        private fun create(contact: Contact?, edit: Boolean, emailData: String?): NewContactFragment {
            val fragment = NewContactFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_CONTACT, contact?.let { Gson().toJson(it) })
                putBoolean(ARG_EDIT, edit)
                putString(ARG_EMAIL_DATA, emailData)
            }
            return fragment
        }

        @JvmStatic
        fun newContact(): NewContactFragment = create(null, false, null)

        @JvmStatic
        fun newContact(contact: Contact?): NewContactFragment = create(contact, false, null)

        @JvmStatic
        fun editContact(contact: Contact?): NewContactFragment = create(contact, true, null)

        /**
         * With a null contact, save falls back to the form path and calls the edit request without
         * a contactId.
         */
        @JvmStatic
        fun editContactWithData(contact: Contact?, emailData: String): NewContactFragment = create(contact, true, emailData)
    }
}
