// Placeholder screen: mail signature settings, pending its area's issue.
package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.pelraro.android.mailapp.utilities.placeholderView

class SignatureFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(inflater.context, "Signature")

    companion object {
        @JvmStatic
        fun newInstance(): SignatureFragment = SignatureFragment()
    }
}
