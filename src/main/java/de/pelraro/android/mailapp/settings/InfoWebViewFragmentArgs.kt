package de.pelraro.android.mailapp.settings

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of destination nav_dialog_settings_info_web (InfoWebViewFragment), in the shape Safe
 * Args generates: position is the page's row in R.array.info_items (2 privacy, 3 cancel contract,
 * 5 imprint), isDialog whether the page is shown as a dialog over another screen.
 */
public data class InfoWebViewFragmentArgs(
    public val position: Int,
    public val isDialog: Boolean = false
) : NavArgs {
    public fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("position", this.position)
        result.putBoolean("isDialog", this.isDialog)
        return result
    }

    public companion object {
        @JvmStatic
        public fun fromBundle(bundle: Bundle): InfoWebViewFragmentArgs {
            bundle.setClassLoader(InfoWebViewFragmentArgs::class.java.classLoader)
            val __position: Int
            if (bundle.containsKey("position")) {
                __position = bundle.getInt("position")
            } else {
                throw IllegalArgumentException("Required argument \"position\" is missing and does not have an android:defaultValue")
            }
            val __isDialog: Boolean
            if (bundle.containsKey("isDialog")) {
                __isDialog = bundle.getBoolean("isDialog")
            } else {
                __isDialog = false
            }
            return InfoWebViewFragmentArgs(__position, __isDialog)
        }
    }
}
