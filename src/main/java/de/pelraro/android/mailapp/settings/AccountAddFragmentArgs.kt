package de.pelraro.android.mailapp.settings

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of destination nav_fragment_settings_account_edit (AccountAddFragment), in the shape
 * Safe Args generates: add = true adds another account, false logs a stored one in again.
 */
public data class AccountAddFragmentArgs(
    public val add: Boolean = true
) : NavArgs {
    public fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("add", this.add)
        return result
    }

    public companion object {
        @JvmStatic
        public fun fromBundle(bundle: Bundle): AccountAddFragmentArgs {
            bundle.setClassLoader(AccountAddFragmentArgs::class.java.classLoader)
            val __add: Boolean
            if (bundle.containsKey("add")) {
                __add = bundle.getBoolean("add")
            } else {
                __add = true
            }
            return AccountAddFragmentArgs(__add)
        }
    }
}
