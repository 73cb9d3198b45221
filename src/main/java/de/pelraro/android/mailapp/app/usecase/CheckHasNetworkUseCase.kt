package de.pelraro.android.mailapp.app.usecase

import de.pelraro.android.mailapp.app.MailApp
import javax.inject.Inject

/**
 * Whether a network connection is up, as MailApp.isNetworkAvailable() tells.
 */
class CheckHasNetworkUseCase @Inject constructor() {
    operator fun invoke(): Boolean = MailApp.isNetworkAvailable()
}
