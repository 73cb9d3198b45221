package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.interfaces.PinActivationListener

/** PIN protection settings: one switch; turning it on or off asks for the PIN (InputPinFragment). */
class PinProtectionFragment : MailDeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_pin_protection, container, false)
        val switch = view.findViewById<SwitchCompat>(R.id.pin_switch)
        switch.isChecked = MailApp.getInstance().pinRepository.pinActive()
        switch.setOnClickListener {
            // The switch shows the lock's state, which changes only once the PIN has been entered.
            val setPin = switch.isChecked
            switch.isChecked = !setPin
            nav.showPinInput(setPin, PinActivationListener { active -> switch.isChecked = active })
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        nav.setTitle(getString(R.string.settings_pin_protection))
    }

    companion object {
        @JvmStatic
        fun newInstance(): PinProtectionFragment = PinProtectionFragment()
    }
}
