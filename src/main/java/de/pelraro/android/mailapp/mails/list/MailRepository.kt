package de.pelraro.android.mailapp.mails.list

import de.pelraro.android.mailapp.api.MailListApi
import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase
import de.pelraro.android.mailapp.login.AccountRepository

/** The mail lists of the selected account. */
class MailRepository(val accountRepository: AccountRepository, val api: MailListApi, val hasNetwork: CheckHasNetworkUseCase)
