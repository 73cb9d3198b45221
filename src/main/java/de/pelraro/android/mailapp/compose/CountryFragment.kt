package de.pelraro.android.mailapp.compose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailDeFragment

/** Chooses the postcard receiver's country from a list; the listener gets its code (e.g. "CH"). */
class CountryFragment : MailDeFragment() {

    /** Told the country the user chose. */
    fun interface CountrySelectionListener {
        fun onCountrySelected(country: String)
    }

    private var listener: CountrySelectionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val names = resources.getStringArray(R.array.postcard_country_names)
        val codes = resources.getStringArray(R.array.postcard_country_codes)
        val list = ListView(requireContext())
        list.id = R.id.country_list
        // Added over the postcard screen: the list hides it.
        list.setBackgroundColor(resources.getColor(android.R.color.background_light, null))
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, names)
        list.setOnItemClickListener { _, _, position, _ ->
            listener?.onCountrySelected(codes[position])
            parentFragmentManager.popBackStack()
        }
        return list
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: CountrySelectionListener?): CountryFragment = CountryFragment().also { it.listener = listener }
    }
}
