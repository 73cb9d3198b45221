/*
 * Models one mail account that can be serialized, with its login state, its selection flag, its
 * display order and its token bundle. Setting the `me` info marks the account as logged in.
 * `logout` clears the local state and persists all accounts through `AccountDetails` before it
 * sends any server call. The MD5 of the email is the prefix for the account's preference keys and
 * cache.
 */
package de.pelraro.android.mailapp.account

import android.app.NotificationManager
import android.content.Context
import android.text.TextUtils
import de.pelraro.android.mailapp.api.ApiRequest
import de.pelraro.android.mailapp.api.TokenBundle
import de.pelraro.android.mailapp.app.Constants
import de.pelraro.android.mailapp.app.MailApp
import java.security.MessageDigest

class Account() : java.io.Serializable {
  /**
   * The no-arg constructor leaves the lateinit `email` unset, so reading it before this
   * constructor or the `me` setter runs throws UninitializedPropertyAccessException.
   */
  constructor(email: String) : this() {
    this.email = email
  }

  lateinit var email: String
  var loggedIn = false
  var selected = false
  var sortOrder = 0
  var tokens: TokenBundle? = null

  /** Setting the account info also sets the email and counts the account as logged in. */
  var me: Me? = null
    set(me) {
      // A null value is rejected with NullPointerException, so `me` cannot be reset to null once
      // it is set.
      if (me == null) throw NullPointerException()
      this.email = me.email
      field = me
      this.loggedIn = true
    }

  /** The newer code's name for selected. */
  var isSelected: Boolean
    /**
     * The JvmNames keep these accessors from clashing on the JVM with `setSelected`, which the
     * `selected` property also generates.
     */
    @JvmName("isSelectedAccount") get() = selected
    @JvmName("setSelectedAccount") set(value) {
      selected = value
    }

  val accessToken: String
    get() = tokens?.accessToken ?: ""

  fun hasTokens(): Boolean = tokens != null

  /** The email with the local part masked after its first character, for logs. */
  val censoredMail: String
    get() = email.replace(Regex("(?<=^.)[^@]*"), "***")

  val mailMd5: String
    /**
     * The JvmName avoids a clash with the `getMailMd5()` function that this getter delegates to.
     */
    @JvmName("mailMd5") get() = getMailMd5()

  fun getMailMd5(): String {
    var fileName = ""
    try {
      // An empty email gives an empty result rather than a hash.
      if (TextUtils.isEmpty(email)) {
        return ""
      }
      val md = MessageDigest.getInstance("MD5")
      val array = md.digest(email.toByteArray())
      val buffer = StringBuilder()
      for (b in array) {
        buffer.append(Integer.toHexString(0xFF and b.toInt()))
      }
      fileName = buffer.toString()
    } catch (e: Exception) {
    }
    return fileName
  }

  /**
   * The flags are reset and the cache is written before the network calls, so the local logout
   * persists even if a request throws.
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
        // The access and refresh tokens are sent only when the bundle holds them.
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

  private fun clearNotifications() {
    val sp = MailApp.getInstance().prefs
    // The notification id is stored under a key that contains the raw email, and -1 marks a
    // missing id, so at most that one notification is cancelled.
    if (sp.contains("notificationId_${email}")) {
      val notificationId: Int = sp.getInt("notificationId_${email}", -1)
      val notificationManager = MailApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      if (notificationId != -1) {
        notificationManager.cancel(notificationId)
      }
    }
  }
}
