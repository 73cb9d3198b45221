package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.interfaces.PinActivationListener

/**
 * PIN entry: set() asks for a new PIN twice and switches the lock on, unset() asks for the PIN and
 * switches it off, check() asks for it to unlock the app (MainActivity shows it while locked).
 */
class InputPinFragment : MailDeFragment() {

    private var pinActivationListener: PinActivationListener? = null

    /** Told whether PIN protection is on once the PIN has been entered. */
    fun setPinActivationListener(listener: PinActivationListener?) {
        pinActivationListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_input_pin, container, false)
        val mode = requireArguments().getString(ARG_MODE)
        val pin = view.findViewById<EditText>(R.id.pin_input)
        val repeat = view.findViewById<EditText>(R.id.pin_repeat)
        val message = view.findViewById<TextView>(R.id.pin_message)
        view.findViewById<TextView>(R.id.pin_title).setText(
            when (mode) {
                MODE_SET -> R.string.pin_set_title
                MODE_UNSET -> R.string.pin_unset_title
                else -> R.string.pin_check_title
            }
        )
        repeat.visibility = if (mode == MODE_SET) View.VISIBLE else View.GONE
        val pins = MailApp.getInstance().pinRepository
        view.findViewById<Button>(R.id.pin_ok).setOnClickListener {
            val entered = pin.text.toString()
            when {
                mode == MODE_SET && entered.length != PIN_LENGTH -> message.setText(R.string.pin_wrong_length)
                mode == MODE_SET && entered != repeat.text.toString() -> message.setText(R.string.pin_not_repeated)
                mode == MODE_SET -> {
                    pins.setPin(entered)
                    done(true)
                }
                !pins.checkPin(entered) -> {
                    pin.setText("")
                    message.text = getString(R.string.pin_wrong, pins.pinInputAttempts)
                }
                mode == MODE_UNSET -> {
                    pins.setPinProtectionActive(false)
                    done(false)
                }
                else -> parentFragmentManager.beginTransaction().remove(this).commit()
            }
        }
        return view
    }

    private fun done(active: Boolean) {
        nav.navigationAdapter.notifyDataSetChanged()
        pinActivationListener?.onPinActivationChanged(active)
        // Opened over another screen it goes back there; opened from the drawer, the mail view follows.
        // Popped by its entry's name (NavigationViewModel.showPinInput): a plain pop would go to the graph host's stack.
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack(javaClass.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            nav.navigate(de.pelraro.android.mailapp.navigation.NavigationState.MAILFOLDER)
        }
    }

    companion object {
        private const val ARG_MODE = "mode"
        private const val MODE_SET = "set"
        private const val MODE_UNSET = "unset"
        private const val MODE_CHECK = "check"
        const val PIN_LENGTH = 4

        @JvmStatic
        fun set(): InputPinFragment = create(MODE_SET)

        @JvmStatic
        fun unset(): InputPinFragment = create(MODE_UNSET)

        @JvmStatic
        fun check(): InputPinFragment = create(MODE_CHECK)

        private fun create(mode: String) = InputPinFragment().apply {
            arguments = Bundle().apply { putString(ARG_MODE, mode) }
        }
    }
}
