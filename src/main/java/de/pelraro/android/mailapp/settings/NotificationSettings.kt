/*
 * createChannel and deleteChannel both take their id from channelId, so the channel made for an
 * account is the one removed for it.
 */
package de.pelraro.android.mailapp.settings

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import de.pelraro.android.mailapp.account.Account

/** One notification channel per account for its new-mail notifications, named by its address. */
object NotificationSettings {

    @JvmStatic
    fun channelId(account: Account) = "mail_" + account.getMailMd5()

    @JvmStatic
    fun createChannel(context: Context, account: Account) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists adds no second channel; the platform keeps
        // the existing one and may update its name.
        manager.createNotificationChannel(NotificationChannel(channelId(account), account.email, NotificationManager.IMPORTANCE_DEFAULT))
    }

    @JvmStatic
    fun deleteChannel(context: Context, account: Account) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.deleteNotificationChannel(channelId(account))
    }
}
