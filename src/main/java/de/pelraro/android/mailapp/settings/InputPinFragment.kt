// Placeholder screen: PIN entry to switch PIN protection on (set) or off (unset), pending its area's issue.
package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.pelraro.android.mailapp.interfaces.PinActivationListener
import de.pelraro.android.mailapp.utilities.placeholderView

class InputPinFragment : Fragment() {

    private var pinActivationListener: PinActivationListener? = null

    /** Told whether PIN protection is on once the PIN has been entered. */
    fun setPinActivationListener(listener: PinActivationListener?) {
        pinActivationListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(inflater.context, if (requireArguments().getBoolean(ARG_SET)) "Set PIN" else "Remove PIN")

    companion object {
        private const val ARG_SET = "set"

        @JvmStatic
        fun set(): InputPinFragment = create(true)

        @JvmStatic
        fun unset(): InputPinFragment = create(false)

        private fun create(setPin: Boolean) = InputPinFragment().apply {
            arguments = Bundle().apply { putBoolean(ARG_SET, setPin) }
        }
    }
}
