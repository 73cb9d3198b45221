package de.pelraro.android.mailapp.addressbook

import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp
import kotlinx.coroutines.launch

/** The name the screens show: the display name, or the placeholder for a contact without one. */
fun Contact.shownName(): String = mDisplayName.ifEmpty { MailApp.get(R.string.addressbook_no_contact_name) }

/**
 * Puts the contact's avatar (picture, template icon or initials, as ContactsViewModel gives it)
 * into the image view; a view reused for another contact meanwhile keeps that one's.
 */
fun ImageView.showContactIcon(owner: LifecycleOwner, vm: ContactsViewModel, contact: Contact) {
    tag = contact.mId
    setImageBitmap(null)
    val size = layoutParams.width.toFloat()
    owner.lifecycleScope.launch {
        val icon = runCatching { vm.getContactsIcon(contact, size, size * 0.4f) }.getOrNull()
        if (tag == contact.mId) setImageBitmap(icon)
    }
}
