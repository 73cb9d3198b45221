/*
 * Lists one day's events: the day comes from the arguments as milliseconds, and the events are
 * fetched for that day's month through the activity-wide CalendarViewModel and cut to the day by
 * CalendarFragment.eventsOn. Tapping a row opens that event's details, and the new-event button
 * opens the editor on this day. Both register a change listener first, so a save reloads this list
 * and the month grid below it. The events field holds exactly what the rows show, so a row
 * position indexes it directly.
 */
package de.pelraro.android.mailapp.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.calendar.model.CalendarObject
import de.pelraro.android.mailapp.calendar.model.EventObject
import hirondelle.date4j.DateTime
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.launch

/** The events of one day of the selected calendar; a tap opens an event's details. */
class CalendarDayFragment : MailDeFragment() {
    /**
     * Taken from the activity, so the month view and this screen share the same selected calendar
     * and date.
     */
    private lateinit var vm: CalendarViewModel
    private lateinit var list: ListView
    private lateinit var empty: TextView
    /**
     * Same order as the list rows; loadEvents replaces it each time.
     */
    private var events: List<EventObject> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        vm = ViewModelProvider(requireActivity())[CalendarViewModel::class.java]
        val root = inflater.inflate(R.layout.fragment_calendar_day, container, false)
        val time = requireArguments().getLong(ARG_TIME)
        root.findViewById<TextView>(R.id.calendar_day_title).text =
            DateFormat.getDateInstance(DateFormat.FULL).format(Date(time))
        list = root.findViewById(R.id.calendar_day_events)
        empty = root.findViewById(R.id.calendar_day_empty)
        // position indexes events, which loadEvents fills in the same order as the adapter rows.
        list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            CalendarEventDetailFragment.setEventChangeListener { onEventsChanged() }
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            nav.calendarEventDetails(events[position], position, requireArguments().getSerializable(ARG_CALENDARS) as ArrayList<CalendarObject>?)
        }
        // CalendarEventEditFragment keeps a single static listener, so setting it here replaces
        // whatever another screen registered. The start keeps the date from time and takes the
        // current hour with minute 0; for example, a day passed as local midnight and opened at
        // 14:37 gives a start at 14:00 that day.
        root.findViewById<View>(R.id.calendar_day_new_event).setOnClickListener {
            CalendarEventEditFragment.setEventChangeListener { onEventsChanged() }
            // The new event starts on this day at the current hour.
            val start = Calendar.getInstance()
            start.timeInMillis = time
            start[Calendar.HOUR_OF_DAY] = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
            start[Calendar.MINUTE] = 0
            nav.calendarEditEvent(start.timeInMillis, vm.getSelectedCalendarIndex())
        }
        loadEvents()
        return root
    }

    /** An event was added, changed or deleted: this day and the month under it load again. */
    private fun onEventsChanged() {
        loadEvents()
        (parentFragmentManager.findFragmentByTag(CalendarFragment::class.java.name) as? CalendarFragment)?.loadEvents()
    }

    private fun loadEvents() {
        // Truncating to the day gives local midnight. Its month and year choose what the view
        // model fetches, and the day itself is the window eventsOn filters by.
        val day = DateTime.forInstant(requireArguments().getLong(ARG_TIME), TimeZone.getDefault()).truncate(DateTime.Unit.DAY)
        lifecycleScope.launch {
            // Unlike the month view, this call passes true and an empty day list. A null value
            // counts as no events.
            events = CalendarFragment.eventsOn(vm.listEvents(true, day.month, day.year, arrayListOf()).value.orEmpty(), day)
            val time = DateFormat.getTimeInstance(DateFormat.SHORT)
            // Each row is either the all-day text or the localized short start time, followed by
            // two spaces and the summary. startTimeStampSeconds is in seconds, hence the factor
            // 1000.
            val rows = events.map {
                (if (it.allDay) getString(R.string.calendar_all_day) else time.format(Date(it.startTimeStampSeconds * 1000))) + "  " + it.summary
            }
            list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, rows)
            // The empty hint shows only when the day has no events.
            empty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    companion object {
        private const val ARG_TIME = "time"
        private const val ARG_CALENDARS = "calendars"
        private const val ARG_MONTH = "currentMonth"

        /** The day of time; calendars are handed on to the details, currentMonth is the month the grid shows. */
        @JvmStatic
        fun newInstance(time: Date?, calendars: ArrayList<CalendarObject>?, currentMonth: Int): CalendarDayFragment =
            CalendarDayFragment().apply {
                arguments = Bundle().apply {
                    // A null time means the current instant, not midnight. loadEvents truncates it
                    // to the day, but a new event started here keeps its seconds.
                    putLong(ARG_TIME, (time ?: Date()).time)
                    putSerializable(ARG_CALENDARS, calendars)
                    putInt(ARG_MONTH, currentMonth)
                }
            }
    }
}
