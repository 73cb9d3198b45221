/*
 * Turns a draft view response into a MailObject and opens it through fragment.newMailFromDraft on
 * the UI thread. If the response has no body, or the request fails, it sets fragment.draftClicked
 * back to false instead. Results are dropped when the activity is null or finishing.
 */
package de.pelraro.android.mailapp.maillist

import android.text.Html
import com.google.gson.JsonElement
import de.pelraro.android.mailapp.api.ApiResultListener
import de.pelraro.android.mailapp.api.JsonHelper
import de.pelraro.android.mailapp.mail.MailObject

class DraftMailResultListener(private val fragment: MailListFragment,
                              private val uid: String,
                              private val item: MailObject) : ApiResultListener {
    override fun onResult(output: JsonElement) {
        // This early return also skips resetting draftClicked.
        if (fragment.lifecycleActivity == null || fragment.lifecycleActivity!!.isFinishing) {
            return
        }
        fragment.lifecycleActivity?.runOnUiThread {
            val hasBody = JsonHelper.has(output, "body")
            if (hasBody) {
                // Html.fromHtml reduces the HTML body to plain text. The folder is fixed to
                // "drafts".
                val body = Html.fromHtml(JsonHelper.getString(output, "body")).toString()
                val msg = MailObject("drafts", uid, item.header, body)
                // A missing key counts as false. forceLoadImages arrives as a number, and only the
                // value 1 enables it.
                val removedExternalResources =
                    JsonHelper.has(output, "removedExternalResources") && JsonHelper.getBoolean(output, "removedExternalResources")
                val forceLoadImages =
                    JsonHelper.has(output, "forceLoadImages") && JsonHelper.getInt(output, "forceLoadImages") == 1
                msg.removedExternalResources = removedExternalResources
                msg.isForceLoadImages = forceLoadImages
                fragment.newMailFromDraft(
                    msg
                )
            } else {
                fragment.draftClicked = false
            }
        }
    }

    override fun onError(e: Throwable) {
        if (fragment.lifecycleActivity == null || fragment.lifecycleActivity!!.isFinishing) {
            return
        }
        fragment.lifecycleActivity?.runOnUiThread { fragment.draftClicked = false }
    }
}
