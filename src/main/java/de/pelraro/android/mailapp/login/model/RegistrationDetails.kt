package de.pelraro.android.mailapp.login.model

/** Answer of registration/getdetails: whether new accounts can be registered. */
class RegistrationDetails {
    var isRegistrationOpen: Boolean = false
    var error: String? = null
}
