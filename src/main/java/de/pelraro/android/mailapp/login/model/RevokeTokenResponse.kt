package de.pelraro.android.mailapp.login.model

import de.pelraro.android.mailapp.api.ApiResponse

/** Answer of token/revoke. */
class RevokeTokenResponse : ApiResponse()
