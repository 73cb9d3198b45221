package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.navigation.NavigationViewModel

/**
 * Info: the rows of R.array.info_items. The first row writes to the support, the last shows the
 * app's version, the others open their page (in the settings graph or, from the drawer, in the
 * main pane).
 */
class InfoFragment : Fragment(), InfoListAdapter.ListItemClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = inflater.inflate(R.layout.fragment_settings_info, container, false) as RecyclerView
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = InfoListAdapter(inflater.context, this)
        return list
    }

    override fun onListItemClick(position: Int) {
        val last = resources.getStringArray(R.array.info_items).size - 1
        when {
            position == 0 -> FeedbackFragment.sendSupportMail(this)
            position < 0 || position == last -> {}
            parentFragment is NavHostFragment -> findNavController().navigate(
                R.id.nav_dialog_settings_info_web, InfoWebViewFragmentArgs(position).toBundle()
            )
            else -> ViewModelProvider(requireActivity())[NavigationViewModel::class.java].showInfoFragment(position)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): InfoFragment = InfoFragment()
    }
}
