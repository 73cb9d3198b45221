package de.pelraro.android.mailapp.api

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** A mail as mail/view answers it: its header and its (HTML) body. */
class ResponseRawObject {
    @SerializedName("mailheader")
    var headerData: JsonElement? = null
    var body: String? = null
}
