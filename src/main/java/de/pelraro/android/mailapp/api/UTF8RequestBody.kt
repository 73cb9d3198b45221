package de.pelraro.android.mailapp.api

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** The body of a request without parameters: empty UTF-8 text. */
object UTF8RequestBody {
    class Builder {
        fun build(): RequestBody = "".toRequestBody("text/plain; charset=utf-8".toMediaType())
    }
}
