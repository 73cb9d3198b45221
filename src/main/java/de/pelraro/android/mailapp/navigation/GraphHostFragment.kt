package de.pelraro.android.mailapp.navigation

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import de.pelraro.android.mailapp.R

/**
 * Hosts the newer screens, which navigate with findNavController(), inside the older navigator's
 * containers: the app's navigation graph (R.navigation.nav_graph) with the destination it is made
 * for opened over the empty start destination. Going back to that start leaves the host through
 * the activity's back handling; the graph's mail destinations lead to the older main view.
 */
class GraphHostFragment : NavHostFragment() {

    private var destinationShown = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // As primary navigation fragment the graph's back stack gets the back key first.
        parentFragmentManager.beginTransaction().setPrimaryNavigationFragment(this).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navController.setGraph(R.navigation.nav_graph)
        if (savedInstanceState == null) {
            navController.navigate(requireArguments().getInt(ARG_DESTINATION), requireArguments().getBundle(ARG_DESTINATION_ARGS))
        }
        navController.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                R.id.nav_host_start -> if (destinationShown) {
                    destinationShown = false
                    Handler(Looper.getMainLooper()).post {
                        if (isAdded) {
                            // A host that leaves is no longer the one to get the back key first.
                            parentFragmentManager.beginTransaction().setPrimaryNavigationFragment(null).commitNow()
                            requireActivity().onBackPressedDispatcher.onBackPressed()
                        }
                    }
                }
                R.id.nav_fragment_mailfolders ->
                    ViewModelProvider(requireActivity())[NavigationViewModel::class.java]
                        .navigate(NavigationState.MAILFOLDER)
                // The inbox of the (perhaps just added) selected account, as after the login.
                R.id.nav_fragment_mail_list ->
                    ViewModelProvider(requireActivity())[NavigationViewModel::class.java]
                        .navigate(NavigationState.MAIN)
                else -> destinationShown = true
            }
        }
    }

    override fun onDestroyView() {
        // Hosts taking turns in one container share its view's controller; one that leaves first may
        // have cleared it, which NavHostFragment.onDestroyView expects to find.
        val container = activity?.findViewById<View>(id)
        if (container != null && container.getTag(androidx.navigation.R.id.nav_controller_view_tag) == null) {
            Navigation.setViewNavController(container, navController)
        }
        super.onDestroyView()
    }

    companion object {
        private const val ARG_DESTINATION = "GraphHostFragment_destination"
        private const val ARG_DESTINATION_ARGS = "GraphHostFragment_destination_args"

        /** A host showing the graph's [destination] with [args]. */
        @JvmStatic
        @JvmOverloads
        fun newInstance(destination: Int, args: Bundle? = null): GraphHostFragment {
            val fragment = GraphHostFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_DESTINATION, destination)
                putBundle(ARG_DESTINATION_ARGS, args)
            }
            return fragment
        }
    }
}
