/*
 * Gson deserializer that turns a token answer into a TokenBundle carrying an absolute expiry time
 * instead of a relative one.
 */
package de.pelraro.android.mailapp.login

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import de.pelraro.android.mailapp.api.JsonHelper
import de.pelraro.android.mailapp.login.model.TokenBundle
import java.lang.reflect.Type

/**
 * Reads the token endpoint's answer: access_token, refresh_token, expires_in (seconds from now),
 * and error / error_description when it refused.
 */
class TokenBundleDeserializer : JsonDeserializer<TokenBundle> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): TokenBundle {
        // Seconds become milliseconds and then a deadline: expires_in 3600 read at time T gives T
        // + 3,600,000; zero or less gives 0.
        val expiresIn = JsonHelper.getLong(json, "expires_in") * 1000
        return TokenBundle(
            JsonHelper.getString(json, "access_token"),
            JsonHelper.getString(json, "refresh_token"),
            if (expiresIn > 0) System.currentTimeMillis() + expiresIn else 0
        ).apply {
            // The error fields are filled in every case; AccountRepository treats a non-empty
            // error as a refusal.
            error = JsonHelper.getString(json, "error")
            errorDescription = JsonHelper.getString(json, "error_description")
        }
    }
}
