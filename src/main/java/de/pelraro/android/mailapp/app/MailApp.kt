/*
 * Sets up the app and gives static access to it. onCreate stores the instance and builds the
 * preferences, PIN repository and broadcast helper before super.onCreate() runs injection, then
 * loads the cached accounts and starts tracking the resumed activity. The companion helpers all
 * read mInstance, so none of them may run before onCreate. Toasts, dialogs and logouts reach the
 * screen through currentActivity. Requests are cancelled by picking matching calls out of the
 * shared OkHttp dispatcher.
 */
package de.pelraro.android.mailapp.app

import android.app.Activity
import android.app.Application
import android.app.ProgressDialog
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.StringRes
import android.preference.PreferenceManager
import dagger.hilt.android.HiltAndroidApp
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.addressbook.AddressbookRepository
import de.pelraro.android.mailapp.api.NetworkHelper
import de.pelraro.android.mailapp.login.AccountRepository
import de.pelraro.android.mailapp.settings.PinRepository
import javax.inject.Inject

/**
 * The application: holds the singletons that code outside dependency injection reaches through
 * MailApp.getInstance(), and knows the activity in front for dialogs.
 */
@HiltAndroidApp(Application::class)
class MailApp : Hilt_MailApp() {

    /**
     * Filled when super.onCreate() runs in onCreate. Before that, reading it throws.
     */
    @Inject
    lateinit var accountRepository: AccountRepository

    @Inject
    lateinit var addressbookRepository: AddressbookRepository

    /**
     * These three are set in onCreate before super.onCreate(), so injected code can already use
     * them.
     */
    lateinit var prefs: SharedPreferences
    lateinit var pinRepository: PinRepository
    lateinit var broadcastHelper: BroadcastHelper

    /** The started activity in front, for dialogs raised from code without one. */
    var currentActivity: Activity? = null
        /**
         * Only the lifecycle callbacks below change it.
         */
        private set

    /**
     * The night bits of uiMode are masked out first, so "night undefined" counts as light.
     */
    val isDarkTheme: Boolean
        get() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    override fun onCreate() {
        // Constants, NetworkHelper and AppModule read string resources through MailApp.get while
        // they load, so the instance is set before injection runs.
        mInstance = this
        @Suppress("DEPRECATION")
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        pinRepository = PinRepository(this)
        broadcastHelper = BroadcastHelper(this)
        super.onCreate()
        // Runs after super.onCreate(), so the injected fields are set by then.
        AccountDetails.readCache(null)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // Between one activity's pause and the next one's resume this is null, and dialogs
            // asked for in that gap are not shown.
            override fun onActivityResumed(activity: Activity) { currentActivity = activity }
            // The identity check stops a late pause of an older activity from clearing a newer one
            // that has already resumed.
            override fun onActivityPaused(activity: Activity) { if (currentActivity === activity) currentActivity = null }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Uses the given activity, else the one in front. The dialog cannot be cancelled by the user,
     * so the caller must dismiss it.
     */
    fun getProgressDialog(activity: Activity?): ProgressDialog {
        @Suppress("DEPRECATION")
        return ProgressDialog(activity ?: currentActivity).apply {
            isIndeterminate = true
            setCancelable(false)
        }
    }

    /** Asks any home-screen widget of this app to redraw. */
    fun updateWidget() {
        // Collects the ids of every widget placed from this package's providers. With none placed,
        // no broadcast is sent.
        val manager = AppWidgetManager.getInstance(this) ?: return
        val ids = manager.installedProviders.filter { it.provider.packageName == packageName }
            .flatMap { manager.getAppWidgetIds(it.provider).toList() }
        if (ids.isNotEmpty()) {
            sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(packageName)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids.toIntArray()))
        }
    }

    companion object {
        /**
         * Set only in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
         */
        private lateinit var mInstance: MailApp

        @JvmStatic
        fun getInstance(): MailApp = mInstance

        @get:JvmName("instance")
        val instance: MailApp
            get() = mInstance

        @JvmStatic
        val dialogHelper: DialogHelper = DialogHelper()

        @JvmStatic
        operator fun get(@StringRes id: Int, vararg args: Any?): String =
            if (args.isEmpty()) mInstance.getString(id) else mInstance.getString(id, *args)

        @JvmStatic
        fun showToast(@StringRes id: Int) {
            val show = { Toast.makeText(mInstance, id, Toast.LENGTH_SHORT).show() }
            // With an activity in front, the toast is posted to the UI thread. Otherwise it is
            // shown on the calling thread.
            mInstance.currentActivity?.runOnUiThread(show) ?: show()
        }

        @JvmStatic
        fun isNetworkAvailable(): Boolean {
            val cm = mInstance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network gives null and so false. Only the INTERNET capability is checked,
            // not whether the network was validated.
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }

        @get:JvmName("networkAvailable")
        val isNetworkAvailable: Boolean
            get() = isNetworkAvailable()

        @JvmStatic
        fun showNoConnectionDialog(activity: Activity?) {
            dialogHelper.showNoConnectionDialog(activity)
        }

        /** Cancels the running mail search, if any. */
        @JvmStatic
        fun cancelSearchRequest() {
            // Matches by path suffix alone, so search calls of every account are cancelled.
            cancelCalls { it.request().url.encodedPath.endsWith("/mail/search") }
        }

        /** Cancels the running and queued requests sent with the account's access token. */
        @JvmStatic
        fun cancelRequests(email: String) {
            // Without the account or its token, nothing is cancelled. Calls are matched by the
            // exact Authorization header.
            val token = AccountDetails.getAccount(email)?.tokens?.accessToken ?: return
            cancelCalls { it.request().header("Authorization") == "Bearer $token" }
        }

        private fun cancelCalls(which: (okhttp3.Call) -> Boolean) {
            // Queued and running calls are both taken, and each match is cancelled. OkHttp then
            // fails those calls with an IOException.
            val dispatcher = NetworkHelper.client.dispatcher
            (dispatcher.queuedCalls() + dispatcher.runningCalls()).filter(which).forEach { it.cancel() }
        }

        @JvmStatic
        fun logoutCurrentUser() {
            // Without a selected account, nothing happens.
            AccountDetails.getSelectedAccount()?.let { mInstance.broadcastHelper.logout(it.email) }
        }

        @JvmStatic
        fun showAuthenticationFailedToast() {
            showToast(R.string.authentication_failed)
        }

        /** Whether the OpenKeychain app, which PGP needs, is installed. */
        @JvmStatic
        fun checkOpenKeychainInstallation(): Boolean = try {
            // Throws NameNotFoundException when the package is absent. The flags value 0 asks for
            // no extra info.
            mInstance.packageManager.getPackageInfo("org.sufficientlysecure.keychain", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        /** The push device token stored when the push service handed it out, else empty. */
        @JvmStatic
        fun getDeviceToken(): String =
            mInstance.prefs.getString(Constants.FIREBASE_DEVICE_TOKEN, "") ?: ""
    }
}
