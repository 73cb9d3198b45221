package de.pelraro.android.mailapp.login.model

/** The newer code's name for the one account-info model (answer of account/me). */
typealias Me = de.pelraro.android.mailapp.account.Me
