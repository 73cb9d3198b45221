/*
 * Puts the selected account's access token into the WebView cookie store as a cookie for the API
 * location, then runs the callback. onPreExecute builds the cookie and removes session cookies,
 * doInBackground only waits, and onPostExecute sets, syncs and reads the cookie before calling
 * back.
 */
package de.pelraro.android.mailapp.account

import android.content.Context
import android.os.AsyncTask
import android.os.SystemClock
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import de.pelraro.android.mailapp.app.Constants

class CookieTask(val context: Context, val callback: () -> Unit) :
    AsyncTask<Void?, Void?, Boolean>() {

    /**
     * Set in onPreExecute and used again in onPostExecute.
     */
    lateinit var cookieManager: CookieManager
    var sessionCookie = ""

    override fun onPreExecute() {
        // A selected account is required; without one the assertion throws.
        val selectedAccount = AccountDetails.getSelectedAccount()!!
        val tokens = selectedAccount.tokens
        // Without tokens the cookie still gets written, with no token value.
        sessionCookie = "access_token=" + (if (tokens != null) tokens.accessToken else "")

        cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.removeSessionCookie()

        super.onPreExecute()
    }

    override fun doInBackground(vararg param: Void?): Boolean {
        // The background step is only a 100 ms pause; the result is never used.
        SystemClock.sleep(100)
        return false
    }

    override fun onPostExecute(result: Boolean) {
        // createInstance has to come before the getInstance call below.
        CookieSyncManager.createInstance(context)
        cookieManager.setCookie(Constants.API_LOCATION, sessionCookie)
        CookieSyncManager.getInstance().sync() // flush it

        // reads the cookie back; the result is not used
        cookieManager.getCookie(Constants.API_LOCATION)

        callback.invoke()
    }

}
