/*
 * Builds model Contacts from the server's JSON through JsonHelper's lenient reads, so missing keys
 * give empty strings, empty lists or false rather than failures. The list answer maps each of its
 * elements in the same way.
 */
package de.pelraro.android.mailapp.addressbook.mapper

import com.google.gson.JsonElement
import de.pelraro.android.mailapp.addressbook.model.Addressbook
import de.pelraro.android.mailapp.addressbook.model.AddressbookDto
import de.pelraro.android.mailapp.addressbook.model.Contact
import de.pelraro.android.mailapp.addressbook.model.MailAddress
import de.pelraro.android.mailapp.addressbook.model.Number
import de.pelraro.android.mailapp.api.JsonHelper

/** The contacts of an addressbook/list answer. */
fun AddressbookDto.toAddressbook(): Addressbook = Addressbook(contacts.map { it.toContact() })

/**
 * A contact as the server sends it: id, displayName, firstname, surname, initials, initialsColor,
 * pictureType, pictureId, mailAddresses [{mailAddress, isPrivate}], mobileNumbers and faxNumbers
 * [{number, isPrivate}].
 */
fun JsonElement.toContact(): Contact {
    val json = this
    return Contact().apply {
        mId = JsonHelper.getString(json, "id")
        // An empty or missing name becomes null, so an unset name and an empty one look the same
        // to the model.
        mFirstname = JsonHelper.getString(json, "firstname").ifEmpty { null }
        mSurname = JsonHelper.getString(json, "surname").ifEmpty { null }
        // Without a display name the set names are joined: a firstname alone gives just it, both
        // give "first last", and neither gives an empty string.
        mDisplayName = JsonHelper.getString(json, "displayName")
            .ifEmpty { listOfNotNull(mFirstname, mSurname).joinToString(" ") }
        initials = JsonHelper.getString(json, "initials").ifEmpty { null }
        // Falls back to "0", the model's default, when the server sends none.
        initialsColor = JsonHelper.getString(json, "initialsColor").ifEmpty { "0" }
        pictureType = JsonHelper.getString(json, "pictureType").ifEmpty { null }
        pictureId = JsonHelper.getString(json, "pictureId").ifEmpty { null }
        // Each entry is read with the same lenient helpers, so an entry without mailAddress gets
        // an empty string, not null.
        JsonHelper.getArray(json, "mailAddresses").forEach { address ->
            mMailAddresses.add(MailAddress().apply {
                mMailAddress = JsonHelper.getString(address, "mailAddress")
                mIsPrivate = JsonHelper.getBoolean(address, "isPrivate")
            })
        }
        mMobilePhones.addAll(numbers(json, "mobileNumbers"))
        mFaxes.addAll(numbers(json, "faxNumbers"))
    }
}

/**
 * Reads mobile and fax entries alike; a missing or non-array key gives an empty list.
 */
private fun numbers(json: JsonElement, key: String): List<Number> =
    JsonHelper.getArray(json, key).map { entry ->
        Number().apply {
            mNumber = JsonHelper.getString(entry, "number")
            mIsPrivate = JsonHelper.getBoolean(entry, "isPrivate")
        }
    }
