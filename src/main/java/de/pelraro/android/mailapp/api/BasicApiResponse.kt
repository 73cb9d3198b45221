package de.pelraro.android.mailapp.api

/** Answer of calls that return nothing but success or an error code. */
open class BasicApiResponse : ApiResponse()
