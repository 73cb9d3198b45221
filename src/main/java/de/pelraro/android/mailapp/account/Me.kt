package de.pelraro.android.mailapp.account

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * What account/me tells about an account: address, paid state, disabled features, ad settings,
 * message prices and balance (in 1/1000 of the currency, as text), storage quota and icon paths.
 */
class Me : Serializable {
    var email: String = ""
    /** Set (non-empty) when the server refused the request this answers. */
    var error: String? = null
    var isFreeMail: Boolean = true
    var disabledFeatures: List<String> = emptyList()
    var paymentsUrl: String? = null
    var faxNumber: String? = null
    var balance: String = "0"

    var isShowAds: Boolean = false
    var isShowStickyAd: Boolean = false
    var isShowInterstitialAd: Boolean = false
    var isShowThumbnailAd: Boolean = false
    var isShowInboxAds: Boolean = false
    var inboxAdUid: String? = null

    @SerializedName("sms")
    var SMS: MessagePrice = MessagePrice()
    var pro: MessagePrice = MessagePrice()
    var fax: MessagePrice = MessagePrice()
    var postcard: MessagePrice = MessagePrice()
    var validSmsNumbers: List<SmsNumber> = emptyList()
    var activeEmailAddresses: ActiveEmailAddresses? = null

    /** Online storage: bytes used and allowed, and monthly download traffic used and allowed. */
    var storageUsed: Long = 0
    var storageQuota: Long = 0
    var trafficUsed: Long = 0
    var trafficQuota: Long = 0

    var trustedSenderIconPath: String? = null
    var addressbookTemplateIconPath: String? = null
    var addressbookTemplateIconIdsList: List<String> = emptyList()
    var flexibleAddressbookTemplateIconPathLight: String? = null
    var flexibleAddressbookTemplateIconPathDark: String? = null
    var flexibleAddressbookTemplateIconIdsList: List<String> = emptyList()

    fun isEnoughFreeSpace(size: Int): Boolean = storageUsed + size <= storageQuota

    fun isEnoughFreeTraffic(size: Int): Boolean = trafficUsed + size <= trafficQuota

    /** Price list entry of one kind of message: characters per message, free ones left, price. */
    class MessagePrice : Serializable {
        var chars: String = "0"
        var avail: String = "0"
        var price: String = "0"
        var priceInt: String = "0"
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
