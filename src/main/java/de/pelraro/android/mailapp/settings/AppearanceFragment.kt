// Placeholder screen: design setting system/light/dark (settings), pending its area's issue.
package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.pelraro.android.mailapp.utilities.placeholderView

class AppearanceFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(inflater.context, "Appearance")

    companion object {
        @JvmStatic
        fun newInstance(): AppearanceFragment = AppearanceFragment()
    }
}
