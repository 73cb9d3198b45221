package de.pelraro.android.mailapp.app.usecase

import android.os.Build
import de.pelraro.android.mailapp.api.AccountApi
import de.pelraro.android.mailapp.login.model.AppVersionResponse
import javax.inject.Inject

/**
 * Asks the server whether this build (its version code) and this system may still be used.
 */
class CheckAppVersionUseCase @Inject constructor(private val accountApi: AccountApi) {
    suspend operator fun invoke(onResult: (Result<AppVersionResponse?>) -> Unit, versionCode: Int) {
        onResult(accountApi.checkappversion("android", versionCode, Build.BRAND, Build.MODEL, Build.VERSION.SDK_INT))
    }
}
