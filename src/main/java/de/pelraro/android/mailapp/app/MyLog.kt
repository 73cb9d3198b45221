package de.pelraro.android.mailapp.app

import android.app.Activity
import android.util.Log
import android.widget.Toast

/**
 * The app's logger. A null tag logs under the calling class and method.
 */
object MyLog {
    private const val TAG = "MailApp"

    private fun caller(): String {
        val frame = Throwable().stackTrace.firstOrNull { it.className != MyLog::class.java.name }
        return frame?.let { it.className.substringAfterLast('.') + "." + it.methodName } ?: TAG
    }

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        Log.d(tag ?: caller(), msg ?: "")
    }

    @JvmStatic
    fun d(msg: String?) {
        Log.d(caller(), msg ?: "")
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag ?: caller(), msg ?: "")
    }

    @JvmStatic
    fun e(tag: String?, msg: String?, t: Throwable?) {
        Log.e(tag ?: caller(), msg ?: "", t)
    }

    /**
     * Logs the message and also shows it to the user.
     */
    @JvmStatic
    fun display(activity: Activity, msg: String) {
        e(TAG, msg)
        activity.runOnUiThread { Toast.makeText(activity, msg, Toast.LENGTH_LONG).show() }
    }
}
