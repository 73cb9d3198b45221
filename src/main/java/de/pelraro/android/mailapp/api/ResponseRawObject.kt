package de.pelraro.android.mailapp.api

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** A mail as mail/view answers it, read only for its header. */
class ResponseRawObject {
    @SerializedName("mailheader")
    var headerData: JsonElement? = null
}
