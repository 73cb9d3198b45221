package de.pelraro.android.mailapp.login.model

/** The newer code's name for the one token model. */
typealias TokenBundle = de.pelraro.android.mailapp.api.TokenBundle
