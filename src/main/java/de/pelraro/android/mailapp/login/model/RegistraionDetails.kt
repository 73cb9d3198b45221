package de.pelraro.android.mailapp.login.model

/** Answer of registration/getdetails: whether new accounts can be registered. */
class RegistraionDetails {
    var isRegistrationOpen: Boolean = false
    var error: String? = null
}
