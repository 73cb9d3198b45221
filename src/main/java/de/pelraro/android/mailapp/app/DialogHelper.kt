package de.pelraro.android.mailapp.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import de.pelraro.android.mailapp.R

/**
 * App-wide dialogs, shown on the given activity or on the one in front.
 */
class DialogHelper {

    fun showNoConnectionDialog(activity: Activity? = null) {
        val host = activity ?: MailApp.getInstance().currentActivity ?: return
        host.runOnUiThread {
            AlertDialog.Builder(host)
                .setTitle(R.string.no_connection_title)
                .setMessage(R.string.no_connection_message)
                .setPositiveButton(R.string.ok, null)
                .show()
        }
    }

    /**
     * Tells that this app or system is outdated and offers the store page. A forced dialog cannot
     * be dismissed; the other one can be closed with "later".
     */
    fun showAppOutdatedDialog(message: String, force: Boolean) {
        val host = MailApp.getInstance().currentActivity ?: return
        host.runOnUiThread {
            val builder = AlertDialog.Builder(host)
                .setTitle(R.string.update_title)
                .setMessage(message)
                .setCancelable(!force)
                .setPositiveButton(R.string.update_now) { _, _ ->
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(host.getString(R.string.store_address, host.packageName)))
                    try {
                        host.startActivity(intent)
                    } catch (ignore: Exception) {
                    }
                    if (force) host.finish()
                }
            if (!force) builder.setNegativeButton(R.string.later, null)
            builder.show()
        }
    }

    fun showMessage(title: Int, message: String) {
        val host = MailApp.getInstance().currentActivity ?: return
        host.runOnUiThread {
            AlertDialog.Builder(host).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show()
        }
    }
}
