// Placeholder screen: the events of one calendar day (J23), pending its area's issue.
package de.pelraro.android.mailapp.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.utilities.placeholderView
import de.pelraro.android.mailapp.calendar.model.CalendarObject
import java.util.Date

class CalendarDayFragment : MailDeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(requireContext(), "Calendar day")

    companion object {
        @JvmStatic
        fun newInstance(time: Date?, events: ArrayList<CalendarObject>?, currentMonth: Int): CalendarDayFragment =
            CalendarDayFragment()
    }
}
