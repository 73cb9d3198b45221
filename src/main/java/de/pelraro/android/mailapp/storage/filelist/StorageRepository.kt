package de.pelraro.android.mailapp.storage.filelist

import de.pelraro.android.mailapp.api.StorageApi
import de.pelraro.android.mailapp.login.AccountRepository

/** The online storage of the selected account. */
class StorageRepository(val accountRepository: AccountRepository, val api: StorageApi)
