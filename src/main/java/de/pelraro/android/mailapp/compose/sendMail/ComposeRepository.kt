package de.pelraro.android.mailapp.compose.sendMail

import de.pelraro.android.mailapp.api.ComposeApi
import de.pelraro.android.mailapp.login.AccountRepository

/** Sends mails, SMS, faxes and postcards of the selected account. */
class ComposeRepository(val accountRepository: AccountRepository, val api: ComposeApi)
