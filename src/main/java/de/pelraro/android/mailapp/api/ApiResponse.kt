package de.pelraro.android.mailapp.api

/** Answer of calls that only tell whether they worked: error is empty on success. */
open class ApiResponse {
    var error: String? = null
    var result: String? = null
}
