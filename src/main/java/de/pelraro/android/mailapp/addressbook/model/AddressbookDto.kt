package de.pelraro.android.mailapp.addressbook.model

import com.google.gson.JsonElement

/** Answer of addressbook/list: the contacts as the server sends them. */
class AddressbookDto {
    var error: String? = null
    var contacts: List<JsonElement> = emptyList()
}
