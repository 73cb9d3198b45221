package de.pelraro.android.mailapp.widget

import de.pelraro.android.mailapp.api.MailListApi
import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase
import de.pelraro.android.mailapp.login.AccountRepository
import de.pelraro.android.mailapp.mails.list.MailRepository
import de.pelraro.android.mailapp.mails.usecase.GetGlobalUidsFromCacheUseCase
import de.pelraro.android.mailapp.mails.usecase.WriteGlobalUidsToCacheUseCase

/** The mails a home-screen widget shows. */
class WidgetRepository(
    val accountRepository: AccountRepository,
    val mailListRepository: MailRepository,
    val api: MailListApi,
    val hasNetwork: CheckHasNetworkUseCase,
    val getGlobalUidsFromCacheUseCase: GetGlobalUidsFromCacheUseCase,
    val writeGlobalUidsToCacheUseCase: WriteGlobalUidsToCacheUseCase
)
