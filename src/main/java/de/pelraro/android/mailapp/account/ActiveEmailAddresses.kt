package de.pelraro.android.mailapp.account

import java.io.Serializable

/** The account's sender addresses (address to its key), filled by ActiveEmailAddressDeserializer. */
class ActiveEmailAddresses : Serializable {
    @JvmField
    val allActiveEmailAdresses: MutableMap<String, String> = LinkedHashMap()
}
