// Placeholder screen: registration step 4, SMS code and finish (registration), pending its area's issue.
package de.pelraro.android.mailapp.userRegistration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.pelraro.android.mailapp.utilities.placeholderView

class SMSAuth2Fragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(inflater.context, "SMS code")

    companion object {
        @JvmStatic
        fun newInstance(): SMSAuth2Fragment = SMSAuth2Fragment()
    }
}
