// Placeholder screen: choose the postcard's destination country (J19), pending its area's issue.
package de.pelraro.android.mailapp.compose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.utilities.placeholderView

class CountryFragment : MailDeFragment() {

    /** Told the country the user chose. */
    fun interface CountrySelectionListener {
        fun onCountrySelected(country: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(requireContext(), "Country")

    companion object {
        @JvmStatic
        fun newInstance(listener: CountrySelectionListener?): CountryFragment = CountryFragment()
    }
}
