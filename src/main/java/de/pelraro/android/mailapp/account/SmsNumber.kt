package de.pelraro.android.mailapp.account

import java.io.Serializable

/** A phone number the account may send SMS from. */
class SmsNumber : Serializable {
    var number: String = ""
}
