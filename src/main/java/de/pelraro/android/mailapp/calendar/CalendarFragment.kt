// Placeholder screen: the calendar's month view (J23), pending its area's issue.
package de.pelraro.android.mailapp.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.utilities.placeholderView

class CalendarFragment : MailDeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(requireContext(), "Calendar")

    companion object {
        @JvmStatic
        fun newInstance(): CalendarFragment = CalendarFragment()
    }
}
