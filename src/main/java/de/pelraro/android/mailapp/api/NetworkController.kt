package de.pelraro.android.mailapp.api

import de.pelraro.android.mailapp.login.model.Account
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs a Retrofit call of the account off the main thread and hands its answer to success, or the
 * error code (the answer's `error`, else the HTTP status or the failure) to error.
 */
object NetworkController {
    suspend fun <T : Any> executeCall(account: Account, call: retrofit2.Call<out T?>?, success: (T) -> Unit, error: (String) -> Unit) {
        if (call == null) {
            error("no request for ${account.censoredMail}")
            return
        }
        val outcome: Pair<T?, String> = withContext(Dispatchers.IO) {
            try {
                val response = call.execute()
                val body = response.body()
                val code = (body as? ApiResponse)?.error.orEmpty()
                when {
                    !response.isSuccessful -> Pair(null, "HTTP ${response.code()}")
                    body == null -> Pair(null, "empty answer")
                    code.isNotEmpty() -> Pair(null, code)
                    else -> Pair(body, "")
                }
            } catch (e: Exception) {
                Pair(null, e.message ?: e.toString())
            }
        }
        outcome.first?.let(success) ?: error(outcome.second)
    }
}
