/*
 * Carries the two navigation arguments to and from a Bundle under keys equal to the property
 * names. fromBundle throws IllegalArgumentException when either string is missing or null, since
 * neither has a default.
 */
package de.pelraro.android.mailapp.mails.list

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of destination nav_fragment_mail_list, in the shape Safe Args generates: the folder's
 * shown name and its global name (e.g. "Inbox", "INBOX").
 */
public data class MailListFragmentArgs(
    public val folderName: String,
    public val folderGlobalName: String
) : NavArgs {
    public fun toBundle(): Bundle {
        val result = Bundle()
        // The keys must match the ones fromBundle reads.
        result.putString("folderName", this.folderName)
        result.putString("folderGlobalName", this.folderGlobalName)
        return result
    }

    public companion object {
        @JvmStatic
        public fun fromBundle(bundle: Bundle): MailListFragmentArgs {
            // Lets the bundle rebuild any parcelled values with this app's class loader before
            // they are read.
            bundle.setClassLoader(MailListFragmentArgs::class.java.classLoader)
            val __folderName = bundle.getString("folderName")
                ?: throw IllegalArgumentException("Argument \"folderName\" is missing and does not have an android:defaultValue")
            val __folderGlobalName = bundle.getString("folderGlobalName")
                ?: throw IllegalArgumentException("Argument \"folderGlobalName\" is missing and does not have an android:defaultValue")
            return MailListFragmentArgs(__folderName, __folderGlobalName)
        }
    }
}
