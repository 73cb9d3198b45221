package de.pelraro.android.mailapp.api

import okhttp3.Interceptor
import okhttp3.Response

/** Sends the system's HTTP agent as User-Agent, as the older requests do. */
class UserAgentProvider : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", System.getProperty("http.agent") ?: "-").build())
}
