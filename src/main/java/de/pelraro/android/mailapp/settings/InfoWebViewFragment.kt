// Placeholder screen: info web page (terms, privacy, cancel contract, imprint ...), pending its area's issue.
package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.utilities.placeholderView

/** Shown in a container (old screens) or as the dialog destination nav_dialog_settings_info_web. */
class InfoWebViewFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val position = InfoWebViewFragmentArgs.fromBundle(requireArguments()).position
        val pages = resources.getStringArray(R.array.info_items)
        return placeholderView(inflater.context, "Info page " + pages.getOrElse(position) { "$position" })
    }

    companion object {
        /** The page of row position of R.array.info_items. */
        @JvmStatic
        fun newInstance(position: Int): InfoWebViewFragment = InfoWebViewFragment().apply {
            arguments = InfoWebViewFragmentArgs(position).toBundle()
        }
    }
}
