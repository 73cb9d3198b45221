/*
 * Draws a month as a GridView. Its first seven cells are weekday headers, and the rest are the
 * days that showMonth builds from month, year and the arguments. The arrow buttons and horizontal
 * flings all go through changeMonth into showMonth, which rebuilds the days, clears the events and
 * starts loadEvents. Events for the selected calendar come from the activity-wide
 * CalendarViewModel, and each day cell shows up to three dots for what eventsOn finds on that day.
 * Tapping a day stores it as the view model's date and opens the day screen, which uses the same
 * eventsOn.
 */
package de.pelraro.android.mailapp.calendar

import android.graphics.Color
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.calendar.model.EventObject
import hirondelle.date4j.DateTime
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.launch

/**
 * The month view: a grid of whole weeks (from the arguments' month, year, start day of week and
 * six-week setting), the selected calendar's events marked on their days, other months by the
 * arrows or a swipe; a tapped day opens its events.
 */
class CalendarFragment : MailDeFragment() {
    private lateinit var title: TextView
    private lateinit var vm: CalendarViewModel
    /**
     * month runs from 1 to 12 as date4j counts, not 0 to 11 as Calendar does; changeMonth keeps it
     * in that range.
     */
    private var month = 0
    private var year = 0
    /**
     * The grid's days in order. The adapter reads index position minus 7, because the seven header
     * cells come first.
     */
    private val days = ArrayList<DateTime>()
    private var events: List<EventObject> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        vm = ViewModelProvider(requireActivity())[CalendarViewModel::class.java]
        nav.setTitle(getString(R.string.title_calendar))
        val root = inflater.inflate(R.layout.fragment_calendar, container, false)
        val grid = root.findViewById<GridView>(R.id.calendar_grid)
        val select = root.findViewById<Spinner>(R.id.calendar_select)
        title = root.findViewById(R.id.calendar_month_title)
        val args = arguments ?: Bundle()
        val today = Calendar.getInstance()
        // Calendar.MONTH counts from 0, hence the +1 in the default.
        month = args.getInt("month", today[Calendar.MONTH] + 1)
        year = args.getInt("year", today[Calendar.YEAR])
        grid.adapter = adapter
        grid.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val day = days[position - 7]
            // The tapped day at local midnight becomes the view model's date, which the new-event
            // button also starts from.
            vm.calendar.time = Date(day.getMilliseconds(TimeZone.getDefault()))
            nav.calendarDayFragment(vm.calendar.time, vm.calendars, month)
        }
        root.findViewById<View>(R.id.calendar_prev).setOnClickListener { changeMonth(-1) }
        root.findViewById<View>(R.id.calendar_next).setOnClickListener { changeMonth(1) }
        if (args.getBoolean("enableSwipe", true)) {
            val swipe = GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
                override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                    // Flings more vertical than horizontal are not handled here. A leftward fling
                    // (negative velocity) goes to the next month.
                    if (Math.abs(velocityX) <= Math.abs(velocityY)) return false
                    changeMonth(if (velocityX < 0) 1 else -1)
                    return true
                }
            })
            grid.setOnTouchListener { _, event -> swipe.onTouchEvent(event) }
        }
        root.findViewById<View>(R.id.calendar_new_event).setOnClickListener {
            // The edit screen holds a single static listener, so it is set on each tap to reload
            // this month.
            CalendarEventEditFragment.setEventChangeListener { loadEvents() }
            nav.newCalendarEvent(vm.getSelectedCalendarIndex(), vm.calendar)
        }
        select.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the vm.all entry, and positions from 1 follow vm.calendars in
                // order. setSelectedCalendar receives the raw spinner position.
                vm.setSelectedCalendar(position)
                loadEvents()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // The spinner is filled only once the calendar list arrives, with the all-calendars entry
        // first.
        vm.listCalendars {
            val names = listOf(vm.all.displayName) + vm.calendars.map { it.displayName }
            select.adapter = ArrayAdapter(root.context, android.R.layout.simple_spinner_dropdown_item, names)
        }
        showMonth()
        return root
    }

    /**
     * For example, month 1 with by -1 gives 0, which wraps to 12 of the previous year. by is only
     * ever 1 or -1, so one wrap is enough.
     */
    private fun changeMonth(by: Int) {
        month += by
        if (month < 1) { month = 12; year-- }
        if (month > 12) { month = 1; year++ }
        showMonth()
    }

    /** The weeks of the month from the configured start day, then the month's events. */
    private fun showMonth() {
        val args = arguments ?: Bundle()
        val first = DateTime.forDateOnly(year, month, 1)
        // offset is the number of previous-month days that lead the grid. date4j numbers weekdays
        // 1 (Sunday) to 7, as Calendar does. For example, with start Monday (2) and the 1st on a
        // Thursday (5), (5 - 2 + 7) % 7 = 3.
        val offset = (first.weekDay - args.getInt("startDayOfWeek", Calendar.MONDAY) + 7) % 7
        // Without the six-week setting, the grid has just enough weeks for the offset plus the
        // month: offset 3 with 31 days gives (3 + 31 + 6) / 7 = 5.
        val weeks = if (args.getBoolean("sixWeeksInCalendar", true)) 6 else (offset + first.numDaysInMonth + 6) / 7
        days.clear()
        for (i in 0 until weeks * 7) days.add(first.minusDays(offset).plusDays(i))
        val cal = Calendar.getInstance()
        // Calendar months count from 0, hence month - 1. LLLL is the standalone month name.
        cal.set(year, month - 1, 1)
        title.text = SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(cal.time)
        // Old dots are cleared at once, so the previous month's marks do not appear on the new
        // days while loading.
        events = emptyList()
        adapter.notifyDataSetChanged()
        loadEvents()
    }

    /** Loads the events of every month the grid shows and marks their days. */
    fun loadEvents() {
        // The month at launch time is captured so that a result arriving after the user has moved
        // on is dropped instead of marking the wrong grid.
        val shown = month to year
        lifecycleScope.launch {
            // A copy is passed because showMonth clears and refills the same days list.
            val loaded = vm.listEvents(false, month, year, ArrayList(days)).value.orEmpty()
            if (shown == (month to year)) {
                events = loaded
                adapter.notifyDataSetChanged()
            }
        }
    }

    private val adapter = object : BaseAdapter() {
        // Seven header cells, then one cell per day.
        override fun getCount() = 7 + days.size
        override fun getItem(position: Int): Any? = null
        override fun getItemId(position: Int) = position.toLong()
        override fun isEnabled(position: Int) = position >= 7

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val context = parent.context
            // A new cell is built on every call; convertView is not reused.
            val cell = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(0, 8, 0, 8) }
            val number = TextView(context).apply { gravity = android.view.Gravity.CENTER }
            val mark = TextView(context).apply { gravity = android.view.Gravity.CENTER; setTextColor(Color.rgb(0x37, 0x98, 0xcc)) }
            cell.addView(number)
            cell.addView(mark)
            if (position < 7) {
                // The header weekday in Calendar numbering, counted from startDayOfWeek. For
                // example, start Monday (2) at position 6 gives (2 - 1 + 6) % 7 + 1 = 1, Sunday.
                // shortWeekdays is indexed by those constants.
                val weekDay = ((arguments?.getInt("startDayOfWeek", Calendar.MONDAY) ?: Calendar.MONDAY) - 1 + position) % 7 + 1
                number.text = DateFormatSymbols.getInstance().shortWeekdays[weekDay]
                return cell
            }
            val day = days[position - 7]
            number.text = day.day.toString()
            // Days from neighbouring months are grey. Only the month number is compared, not the
            // year.
            number.setTextColor(if (day.month == month) Color.BLACK else Color.GRAY)
            val count = eventsOn(events, day).size
            // At most three dots, however many events fall on the day.
            mark.text = "•".repeat(Math.min(count, 3))
            return cell
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): CalendarFragment = CalendarFragment()

        /** The events that take place on day (local time). */
        @JvmStatic
        fun eventsOn(events: List<EventObject>, day: DateTime): List<EventObject> {
            // The window runs from the day's local midnight to the next one, in seconds. An event
            // counts if it starts before the day ends and either ends after the day begins or
            // starts within it; the second case includes zero-length events at midnight. For
            // example, an event from 23:00 to 01:00 appears on both days. Results are sorted by
            // start so list rows match positions.
            val from = day.getMilliseconds(TimeZone.getDefault()) / 1000
            val to = day.plusDays(1).getMilliseconds(TimeZone.getDefault()) / 1000
            return events.filter {
                it.startTimeStampSeconds < to && (it.endTimeStampSeconds > from || it.startTimeStampSeconds >= from)
            }.sortedBy { it.startTimeStampSeconds }
        }
    }
}
