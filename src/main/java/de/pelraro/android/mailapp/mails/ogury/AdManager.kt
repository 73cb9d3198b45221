package de.pelraro.android.mailapp.mails.ogury

import android.app.Activity
import androidx.navigation.NavController
import de.pelraro.android.mailapp.MainActivity
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp
import io.didomi.sdk.Didomi

/**
 * Ads and the user's consent to them (through the Didomi consent SDK). Free accounts that are
 * shown ads must consent, buy premium or log in with another account: the consent wall
 * (ConsentFragment) asks them.
 */
object AdManager {

    /**
     * Sets ads up for the selected account after a login: where this build shows ads and the
     * account gets them, the consent SDK starts and, while consent is missing, the consent wall
     * opens over the main view (not on navController, whose host the main view replaces).
     */
    fun initAds(activity: MainActivity, navController: NavController) {
        if (consentRequired(activity)) {
            activity.showConsentWall()
        }
    }

    /**
     * Starts the consent SDK where this build shows ads and the selected account gets them; true
     * while its consent is missing.
     */
    fun consentRequired(activity: Activity): Boolean {
        val me = MailApp.getInstance().accountRepository.selectedAccount.me ?: return false
        if (!activity.resources.getBoolean(R.bool.can_show_ads) || !me.isShowAds) {
            return false
        }
        val didomi = Didomi.getInstance()
        if (!didomi.isInitialized) {
            didomi.initialize(activity.application)
        }
        return didomi.shouldConsentBeCollected()
    }

    /** How many ad partners the consent covers. */
    fun getPartnersCount(): Int = Didomi.getInstance().requiredVendorCount

    fun setUserAgreeToAll() {
        Didomi.getInstance().setUserAgreeToAll()
    }

    /** The consent SDK's screen of purposes. */
    fun showPrivacy(activity: Activity) {
        Didomi.getInstance().showPreferences(activity, "purposes")
    }

    /** The consent SDK's screen of partners. */
    fun showPartners(activity: Activity) {
        Didomi.getInstance().showPreferences(activity, "vendors")
    }
}
