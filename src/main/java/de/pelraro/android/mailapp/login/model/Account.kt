package de.pelraro.android.mailapp.login.model

/** The newer code's name for the one account model. */
typealias Account = de.pelraro.android.mailapp.account.Account
