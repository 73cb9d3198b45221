package de.pelraro.android.mailapp.maillist

import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonElement
import de.pelraro.android.mailapp.MainActivity
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.api.ApiRequest
import de.pelraro.android.mailapp.api.ApiResultListener
import de.pelraro.android.mailapp.api.NetworkHelper
import de.pelraro.android.mailapp.app.Constants
import de.pelraro.android.mailapp.cache.mail.MailListCache
import de.pelraro.android.mailapp.mail.MailObject

/**
 * Sets (value true) or clears an IMAP flag such as "\\Seen" or "\\Flagged" on the given mails:
 * at once on the list's objects (a selection made by "select all" holds stand-ins for the rows)
 * and in the cached folders, then on the server (mail/setflag with the comma-separated global ids),
 * after which the folders are read again for their unseen counts. Inbox ads are left out. Callers
 * post MailDataChangedEvent so the lists redraw.
 */
fun setFlagForSelectedMails(activity: Activity, mails: MutableSet<MailObject>, flag: String, value: Boolean) {
    val account = AccountDetails.getSelectedAccount() ?: return
    val listVm = ViewModelProvider(activity as FragmentActivity)[MailListViewModel::class.java]
    val changed = mails.filter { !it.isInboxAd }
    if (changed.isEmpty()) return
    val shown = changed.mapNotNull { listVm.getMail(it.globalUId) }
    (changed + shown).forEach { it.setFlag(flag, value) }
    MailListCache.updateMultipleFolders(shown.groupBy { it.folderName }, account.mailMd5)

    NetworkHelper.refreshTokenIfNeeded(account.email) { current ->
        ApiRequest(Constants.MAIL_SET_FLAG_URL, current, current.tokens)
            .addParameter("globalMailIds", TextUtils.join(",", changed.map { it.globalUId }))
            .addParameter("flag", flag)
            .addParameter("value", if (value) "1" else "0")
            .executeRequest(object : ApiResultListener {
                override fun onResult(output: JsonElement?) {
                    activity.runOnUiThread { (activity as? MainActivity)?.mvm?.requestMailFolders(current) }
                }

                override fun onError(e: Throwable) {}
            })
    }
}
