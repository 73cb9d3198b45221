package de.pelraro.android.mailapp.api

import java.io.Serializable
import java.util.Date

/**
 * An account's tokens as the token endpoint hands them out; expiresAt is epoch ms. error holds the
 * endpoint's error code when it refused.
 */
class TokenBundle(
    var accessToken: String = "",
    var refreshToken: String = "",
    var expiresAt: Long = 0
) : Serializable {
    var error: String? = null
    var errorDescription: String? = null

    val expireDate: Date
        get() = Date(expiresAt)

    companion object {
        private const val serialVersionUID = 1L
    }
}
