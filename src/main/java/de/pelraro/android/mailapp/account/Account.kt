package de.pelraro.android.mailapp.account

import android.app.NotificationManager
import android.content.Context
import android.text.TextUtils
import de.pelraro.android.mailapp.api.ApiRequest
import de.pelraro.android.mailapp.api.TokenBundle
import de.pelraro.android.mailapp.app.Constants
import de.pelraro.android.mailapp.app.MailApp
import java.security.MessageDigest

class Account {
  lateinit var email: String
  private var loggedIn = false
  private var selected = false
  private var sortOrder = 0
  private var me: Me? = null
  private var tokens: TokenBundle? = null

  /**
   * Hex MD5 of the UTF-8 email, used as the key prefix for per-account prefs and cache. Returns an
   * empty string when email is empty or not yet set, because the access error is caught.
   */
  fun getMailMd5(): String {
    var fileName = ""
    try {
      if (TextUtils.isEmpty(email)) {
        return ""
      }
      val md = MessageDigest.getInstance("MD5")
      val array = md.digest(email.toByteArray())
      val buffer = StringBuilder()
      for (b in array) {
        // Bytes are not zero-padded: 0x0A gives "a" and 0xFF gives "ff", so the result can be
        // shorter than 32 chars. Changing this changes every stored key.
        buffer.append(Integer.toHexString(0xFF and b.toInt()))
      }
      fileName = buffer.toString()
    } catch (e: Exception) {
    }
    return fileName
  }

  /**
   * Local state is cleared and persisted before the server calls, so a failing request, swallowed
   * below, still leaves the account logged out. The tokens stay stored.
   */
  fun logout() {
    clearNotifications()
    loggedIn = false
    selected = false
    AccountDetails.writeCache()
    try {
      // Gerätehandy deaktivieren (Push)
      ApiRequest(Constants.PUSH_NOTIFICATIONS_DEACTIVATE, null, null)
          .addParameter("provider", "GoogleFCM")
          .addParameter("deviceId", MailApp.getDeviceToken())
          .addParameter("email", this.email)
          .executeRequest(null)

      // bei Ihrem Konto abmelden (Token-Endpoint)
      ApiRequest(Constants.REVOKE_TOKENS_URL, null, null).run {
        addParameter("client_id", "YOUR_CLIENT_ID")
        addParameter("client_secret", "YOUR_CLIENT_SECRET")
        tokens?.accessToken?.let {
          addParameter("access_token", it)
        }
        tokens?.refreshToken?.let {
          addParameter("refresh_token", it)
        }
        executeRequest(null)
      }
    } catch (e: Exception) {
    }
  }

  fun getLoggedIn(): Boolean {
    return this.loggedIn
  }

  fun getSelected(): Boolean {
    return this.selected
  }

  fun getSortOrder(): Int {
    return this.sortOrder
  }

  fun getTokens(): TokenBundle? {
    return this.tokens
  }

  fun getMe(): Me? {
    return this.me
  }

  fun setTokens(tokens: TokenBundle?) {
    this.tokens = tokens
  }

  fun setSortOrder(sortOrder: Int) {
    this.sortOrder = sortOrder
  }

  fun setSelected(selected: Boolean) {
    this.selected = selected
  }

  fun setLoggedIn(loggedIn: Boolean) {
    this.loggedIn = loggedIn
  }

  fun setMe(me: Me?) {
    // Null throws. Setting email here initializes it for every email-keyed method, and the account
    // counts as logged in.
    if (me == null) throw NullPointerException()
    this.email = me.email
    this.me = me
    this.loggedIn = true
  }

  private fun clearNotifications() {
    val sp = MailApp.getInstance().prefs
    // This key uses the raw email, not the MD5 prefix. -1 marks a missing id.
    if (sp.contains("notificationId_${email}")) {
      val notificationId: Int = sp.getInt("notificationId_${email}", -1)
      val notificationManager = MailApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      if (notificationId != -1) {
        notificationManager.cancel(notificationId)
      }
    }
  }
}
