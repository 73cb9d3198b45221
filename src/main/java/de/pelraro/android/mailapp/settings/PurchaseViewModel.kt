/*
 * Turns billing purchase updates into one response code per completed purchase. onBillingResult
 * drops empty lists and stops without network, then, on the view model's scope, keeps PURCHASED
 * items and runs each in turn through handlePurchase. handlePurchase sends the purchase JSON to
 * the account repository, stores the returned profile and the JSON, then consumes the token via
 * billingClient. The callback gets the codes in the order of the filtered purchases.
 */
package de.pelraro.android.mailapp.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.consumePurchase
import dagger.hilt.android.lifecycle.HiltViewModel
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class PurchaseViewModel @Inject constructor(
    private val hasNetwork: CheckHasNetworkUseCase
) : ViewModel() {


    /**
     * Must be assigned before a purchase reaches handlePurchase, otherwise reading it throws.
     */
    lateinit var billingClient: BillingClient

    fun onBillingResult(
        purchases: List<Purchase>,
        callback: (List<Int>) -> Unit
    ) {
        // With no purchases, or no network, the callback is never invoked.
        if (purchases.isEmpty()) return
        else {
            if (hasNetwork()) {
                viewModelScope.launch {

                    val activePurchases = purchases.filter { purchase ->
                        purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                    }

                    // Runs the suspending calls one after another, so three purchased items yield
                    // three codes in order.
                    val list = activePurchases.map { item ->
                        this@PurchaseViewModel.handlePurchase(item)
                    }

                    callback(list)
                }
            }
        }
    }

    // Registers the purchase with the account, then consumes it; returns the billing response code (6 on failure).
    private suspend fun handlePurchase(item: Purchase): Int {
        val account = MailApp.instance.accountRepository.getSelectedAccount()
        val response = MailApp.instance.accountRepository
            .processGoogleInAppPurchaseV2(account, item.originalJson)
        // me ends up null both on failure and when a success carries null.
        val me = if (response.isFailure) null else response.getOrNull()

        return if (response.isSuccess && me != null) {
            if (me.error.isNullOrEmpty()) {
                // Account and preferences are written before consumption, so a failed consume
                // leaves them stored.
                account.me = me
                MailApp.instance.accountRepository.update(account)
                val editor = MailApp.instance.prefs.edit()
                editor.putString("INAPP_PURCHASE_DATA", item.originalJson)
                editor.apply()
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(item.purchaseToken)
                    .build()
                val consumeResult = billingClient.consumePurchase(consumeParams)
                consumeResult.billingResult.responseCode
            } else 6
        } else {
            6
        }
    }

}
