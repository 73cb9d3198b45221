package de.pelraro.android.mailapp.api

/** The older code's name for the one token reader. */
typealias TokenBundleDeserializer = de.pelraro.android.mailapp.login.TokenBundleDeserializer
