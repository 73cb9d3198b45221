package de.pelraro.android.mailapp.login.model

/**
 * Answer of index/checkappversion: updateMessage 0 = fine, 1/2 = app outdated (2 forced),
 * 3/4 = system outdated (4 forced), 5 = device problems.
 */
class AppVersionResponse {
    var updateMessage: Int = 0
    var error: String? = null
}
