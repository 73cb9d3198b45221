// Placeholder screen: new / edit calendar event (J24), pending its area's issue.
package de.pelraro.android.mailapp.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.utilities.placeholderView
import de.pelraro.android.mailapp.calendar.model.EventObject
import java.util.Calendar

class CalendarEventEditFragment : MailDeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(requireContext(), "Calendar event editor")

    companion object {
        /** Told when an event was saved. */
        private var eventChangeListener: (() -> Unit)? = null

        @JvmStatic
        fun setEventChangeListener(listener: () -> Unit) {
            eventChangeListener = listener
        }

        @JvmStatic
        fun newEvent(calendarId: Int, date: Calendar?): CalendarEventEditFragment = CalendarEventEditFragment()

        @JvmStatic
        fun editEvent(calendarId: Int, event: EventObject?, rrule: String?): CalendarEventEditFragment =
            CalendarEventEditFragment()
    }
}
