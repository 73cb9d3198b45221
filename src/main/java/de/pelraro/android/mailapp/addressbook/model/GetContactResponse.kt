package de.pelraro.android.mailapp.addressbook.model

import com.google.gson.JsonElement
import de.pelraro.android.mailapp.api.ApiResponse

/** Answer of addressbook/getcontact, addcontact and editcontact: the contact as stored. */
class GetContactResponse : ApiResponse() {
    var contact: JsonElement? = null
}
