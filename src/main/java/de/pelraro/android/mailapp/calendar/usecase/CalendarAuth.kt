package de.pelraro.android.mailapp.calendar.usecase

import de.pelraro.android.mailapp.login.AccountRepository

/** The Authorization header value of the selected account. */
internal fun AccountRepository.bearer(): String = "Bearer ${getSelectedAccount().accessToken}"
