package de.pelraro.android.mailapp.mails.folders

import de.pelraro.android.mailapp.api.MailFolderApi
import de.pelraro.android.mailapp.login.AccountRepository

/** The mail folders of the selected account. */
class MailFolderRepository(val accountRepository: AccountRepository, val api: MailFolderApi)
