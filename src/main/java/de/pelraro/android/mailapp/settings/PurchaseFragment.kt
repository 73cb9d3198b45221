/*
 * Shows the in-app purchase screen. It connects a billing client held by an activity-scoped view
 * model, queries three yearly products and renders a localized HTML page from the app assets in a
 * WebView, handing prices to PurchaseWebViewClient. Purchases started through startPurchase come
 * back in onPurchasesUpdated, which passes them to the view model and reports the outcome through
 * the fragment result "billingResult". On success it navigates up. On failure a dialog lets the
 * user resend a purchase token stored in preferences to the account repository. onViewCreated must
 * run first, because every billing call reads vm.
 */
package de.pelraro.android.mailapp.settings

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.webkit.WebChromeClient
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeDialogFragment
import de.pelraro.android.mailapp.databinding.FragmentSettingsPurchaseBinding
import de.pelraro.android.mailapp.utilities.setSafeOnClickListener
import kotlinx.coroutines.launch
import java.util.Locale

class PurchaseFragment : MailDeDialogFragment<FragmentSettingsPurchaseBinding>(), PurchasesUpdatedListener {

    private lateinit var vm: PurchaseViewModel
    private var purchaseChecked = false

    override fun createBinding(): FragmentSettingsPurchaseBinding {
        return FragmentSettingsPurchaseBinding.inflate(layoutInflater, null, false)
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {

        val activity = requireActivity()

        // Scoped to the activity, so other fragments of the same activity receive this same
        // PurchaseViewModel instance.
        vm = ViewModelProvider(activity).get(PurchaseViewModel::class.java)

        binding.cancel.setSafeOnClickListener {
            findNavController().navigateUp()
        }

        // Registering this fragment as the listener routes every purchase outcome to
        // onPurchasesUpdated. Each view creation builds a new client and replaces the one stored
        // on the view model.
        vm.billingClient = BillingClient.newBuilder(requireActivity()).setListener(this).enablePendingPurchases().build()

        vm.billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {

                if (BillingClient.BillingResponseCode.OK == billingResult.responseCode) {
                    checkAvailablePurchase()
                } else {
                    // An empty map still shows the page when billing setup fails, just without
                    // prices.
                    loadPurchasePage(mapOf())
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.e("PurchaseFragment", "onBillingServiceDisconnected")
            }
        })

    }

    override fun onPause() {
        super.onPause()
        purchaseChecked = false
    }

    /**
     * Keyed by the full product id, for example "mail_de_unmanaged_promail_year". It stays empty
     * until the product query in checkAvailablePurchase returns.
     */
    var skuDetailsMap: Map<String, SkuDetails> = HashMap()

    fun startPurchase(sku: SkuDetails?) {
        // A null argument throws here, for example when the product id was never loaded into
        // skuDetailsMap.
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(sku!!).build()
        vm.billingClient.launchBillingFlow(requireActivity(), flowParams)
    }

    /**
     * Only an OK response with a non-null list is processed. USER_CANCELED and any other code
     * leave the screen unchanged.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

            // The flow counts as successful only if every returned code is OK. An empty code list
            // also counts as success, because all() on an empty list is true.
            vm.onBillingResult(purchases) { responseCodes ->

                val allSucceeded = responseCodes.all { it == BillingClient.BillingResponseCode.OK }
                setFragmentResult("billingResult", bundleOf("billingResult" to allSucceeded))

                if (allSucceeded) {
                    findNavController().navigateUp()
                } else {
                    errorDialog()
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else {
        }
    }


    /**
     * Asks for the three yearly in-app products by id and loads the page once details arrive.
     */
    private fun checkAvailablePurchase() {

        val list = mutableListOf<String>()
        list.add("mail_de_unmanaged_plusmail_year")
        list.add("mail_de_unmanaged_powermail_year")
        list.add("mail_de_unmanaged_promail_year")

        val skuDetailsParams = SkuDetailsParams.newBuilder()
        skuDetailsParams.setSkusList(list).setType(BillingClient.SkuType.INAPP)

        // Only the presence of the list is checked. When it is null, no page is loaded and the
        // WebView stays blank.
        vm.billingClient.querySkuDetailsAsync(skuDetailsParams.build()) { billingResult, skuDetailsList ->
            if (skuDetailsList != null) {
                val accountPrice = mutableMapOf<String, String>()

                for (skuDetails in skuDetailsList) {
                    // For example, "mail_de_unmanaged_powermail_year" becomes "powermail", paired
                    // with its formatted price string for the web page.
                    val sku = skuDetails.sku.replace("mail_de_unmanaged_", "").replace("_year", "")
                    val price = skuDetails.price
                    accountPrice.put(sku, price)
                }

                skuDetailsMap = skuDetailsList.associateBy { it.sku }.toMutableMap()

                // The page load is posted to the UI thread because WebView calls must run there.
                requireActivity().runOnUiThread {
                    loadPurchasePage(accountPrice)
                }
            }
        }
    }

    private fun getCurrentLocale(): Locale {
        val configuration = requireActivity().resources.configuration
        // Takes the first entry of the user's locale preference list.
        return configuration.getLocales().get(0)
    }

    private fun loadPurchasePage(purchasePrice: Map<String, String>) {

        var language = getCurrentLocale().language
        val defaultLanguage = requireActivity().resources.getString(R.string.default_language)

        // Any other language, for example "es", falls back to the default_language string
        // resource.
        if (language != "de" && language != "en" && language != "fr") {
            language = defaultLanguage
        }

        val baseUrl = "file:///android_asset/purchase/$language"

        val webSettings = binding.webView.settings
        binding.webView.webChromeClient = WebChromeClient()
        binding.webView.webViewClient = PurchaseWebViewClient(baseUrl, this, purchasePrice)

        webSettings.allowFileAccessFromFileURLs = true
        webSettings.allowUniversalAccessFromFileURLs = true

        webSettings.javaScriptEnabled = true

        binding.webView.loadUrl("$baseUrl/purchase.html")
    }

    /**
     * Reads the token and signature saved in preferences. The retry button only acts when both are
     * non-empty; otherwise the dialog simply closes.
     */
    fun errorDialog() {
        val builder = AlertDialog.Builder(context)
        val prefs = MailApp.instance.prefs

        val token = prefs.getString("INAPP_PURCHASE_DATA", "")
        val signature = prefs.getString("INAPP_DATA_SIGNATURE", "")

        builder.setMessage(MailApp.get(R.string.purchase_error))
            .setCancelable(false)
            .setPositiveButton(MailApp.get(R.string.purchase_error_try_again)) { dialog, id ->

                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(signature)) {
                    val account = MailApp.instance.accountRepository.selectedAccount

                    lifecycleScope.launch {
                        // On success the returned profile is stored on the selected account and
                        // the screen closes. On failure the dialog is shown again, so the user can
                        // retry repeatedly.
                        val result = MailApp.instance.accountRepository.processGoogleInAppPurchaseV2(account, token!!)
                        val me = result.getOrNull()
                        if (result.isSuccess) {
                            account.me = me
                            MailApp.instance.accountRepository.update(account)

                            val editor = MailApp.instance.prefs.edit()
                            // Emptying both values makes the isEmpty check skip any resubmission
                            // on a later retry.
                            editor.putString("INAPP_PURCHASE_DATA", "")
                            editor.putString("INAPP_DATA_SIGNATURE", "")
                            editor.apply()

                            findNavController().navigateUp()
                        } else {
                            errorDialog()
                        }
                    }
                }
            }
            .create().show()
    }
}
