package de.pelraro.android.mailapp.settings

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

/**
 * Client of the purchase page (assets purchase/<language>/purchase.html under baseUrl): hands the
 * page the store prices (short product name to price) once it has loaded, and turns the page's
 * links purchase://<product id> into a purchase of that product. Products without a store price
 * cannot be bought.
 */
class PurchaseWebViewClient(
    private val baseUrl: String,
    private val fragment: PurchaseFragment,
    private val prices: Map<String, String>
) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        if (url.startsWith(baseUrl)) {
            view.evaluateJavascript("setPrices(${JSONObject(prices)});", null)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url: Uri = request.url
        if (url.scheme != "purchase") {
            return false
        }
        fragment.skuDetailsMap[url.host]?.let { fragment.startPurchase(it) }
        return true
    }
}
