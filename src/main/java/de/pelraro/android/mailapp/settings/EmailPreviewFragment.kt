// Placeholder screen: mail preview lines 1-3 (settings), pending its area's issue.
package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.pelraro.android.mailapp.utilities.placeholderView

class EmailPreviewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(inflater.context, "Mail preview")

    companion object {
        @JvmStatic
        fun newInstance(): EmailPreviewFragment = EmailPreviewFragment()
    }
}
