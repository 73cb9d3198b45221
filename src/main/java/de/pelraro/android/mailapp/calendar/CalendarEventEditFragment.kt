/*
 * Creates or changes an event through a form and sends it via CalendarViewModel. onCreateView
 * fills the form from CalendarEventEditFragmentArgs and records which reminder and repeat
 * positions it started with. save parses the times and copies the form into a fresh EventObject
 * through fill. It then adds the event, edits it, or, for a repeating event, first asks whether
 * one occurrence or the whole series changes. When the server confirms, saved writes the same
 * values into the event passed in, calls the static change listener and leaves the screen. Because
 * that listener lives in the companion, a screen must register it before opening this one.
 */
package de.pelraro.android.mailapp.calendar

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.calendar.model.EditEventResponse
import de.pelraro.android.mailapp.calendar.model.EventAlarm
import de.pelraro.android.mailapp.calendar.model.EventObject
import de.pelraro.android.mailapp.calendar.model.RelatedTrigger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A new event, or changes to an event (for a repeating one: this occurrence or the whole series):
 * summary, start, end, all day, calendar, location, notes, availability, reminder and repeat.
 */
class CalendarEventEditFragment : MailDeFragment() {
    private lateinit var vm: CalendarViewModel
    private lateinit var args: CalendarEventEditFragmentArgs
    private lateinit var root: View
    /**
     * These hold the spinner positions the form opened with. While the user leaves them unchanged,
     * fill keeps the event's own alarms and rule, so values the two lists cannot express survive
     * an edit.
     */
    private var reminderAtStart = 0
    private var repeatAtStart = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        vm = ViewModelProvider(requireActivity())[CalendarViewModel::class.java]
        args = CalendarEventEditFragmentArgs.fromBundle(requireArguments())
        root = inflater.inflate(R.layout.fragment_calendar_event_edit, container, false)
        val event = args.editObject
        text(R.id.edit_event_summary).setText(event?.summary)
        text(R.id.edit_event_start).setText(FORMAT.format(args.startTime))
        text(R.id.edit_event_end).setText(FORMAT.format(args.endTime))
        text(R.id.edit_event_location).setText(event?.location)
        text(R.id.edit_event_notes).setText(event?.description)
        check(R.id.edit_event_allday).isChecked = event?.allDay == true
        check(R.id.edit_event_available).isChecked = event?.transparency == true
        val calendars = root.findViewById<Spinner>(R.id.edit_event_calendar)
        calendars.adapter = ArrayAdapter(root.context, android.R.layout.simple_spinner_dropdown_item, vm.calendars.map { it.displayName })
        // A new event takes the calendar index from the arguments, and an existing one looks up
        // its calendar by uri. A failed lookup (-1) or an index out of range leaves the spinner at
        // its first entry.
        val index = if (event == null) requireArguments().getInt(ARG_CALENDAR) else vm.calendars.indexOfFirst { it.calendar_uri == event.calendar_uri }
        if (index in vm.calendars.indices) calendars.setSelection(index)
        val trigger = event?.alarms?.firstOrNull()?.trigger as? RelatedTrigger
        // Only a RelatedTrigger on the first alarm is matched, and all three fields must be equal.
        // The null entry is skipped, so no match gives -1, which is raised to 0 (none). For
        // example, a trigger with hour "1" and min and day null matches index 2. A 30-minute
        // trigger also shows as none, but since the position then equals reminderAtStart, fill
        // keeps it.
        reminderAtStart = REMINDERS.indexOfFirst { it != null && trigger != null && it.min == trigger.min && it.hour == trigger.hour && it.day == trigger.day }.coerceAtLeast(0)
        spinner(R.id.edit_event_reminder).setSelection(reminderAtStart)
        // The rule is a JSON object string, and only its FREQ picks the spinner entry; a missing
        // or unknown FREQ gives 0. For example, {"FREQ":"WEEKLY","INTERVAL":2} shows as weekly,
        // and if left alone fill keeps the whole rule with its interval.
        val freq = args.rrule?.let { JsonParser.parseString(it).asJsonObject.get("FREQ")?.asString }
        repeatAtStart = REPEATS.indexOf(freq).coerceAtLeast(0)
        spinner(R.id.edit_event_repeat).setSelection(repeatAtStart)
        root.findViewById<View>(R.id.edit_event_save).setOnClickListener { save() }
        return root
    }

    private fun text(id: Int) = root.findViewById<EditText>(id)
    private fun check(id: Int) = root.findViewById<CheckBox>(id)
    private fun spinner(id: Int) = root.findViewById<Spinner>(id)

    /** Start and end in seconds as the form gives them (all day: whole days, end the next midnight), or null. */
    private fun times(): Pair<Long, Long>? {
        val allDay = check(R.id.edit_event_allday).isChecked
        val start = parse(text(R.id.edit_event_start).text.toString(), allDay) ?: return null
        val end = parse(text(R.id.edit_event_end).text.toString(), allDay) ?: return null
        if (allDay) end.add(Calendar.DATE, 1)
        return start.timeInMillis / 1000 to end.timeInMillis / 1000
    }

    /** Writes the form into target. */
    private fun fill(target: EventObject, times: Pair<Long, Long>) {
        target.summary = text(R.id.edit_event_summary).text.toString().trim()
        target.startTimeStampSeconds = times.first
        target.endTimeStampSeconds = times.second
        target.allDay = check(R.id.edit_event_allday).isChecked
        // A position outside vm.calendars, such as none selected, leaves calendar_uri null.
        target.calendar_uri = vm.calendars.getOrNull(spinner(R.id.edit_event_calendar).selectedItemPosition)?.calendar_uri
        target.location = text(R.id.edit_event_location).text.toString()
        target.description = text(R.id.edit_event_notes).text.toString()
        target.transparency = check(R.id.edit_event_available).isChecked
        val reminder = spinner(R.id.edit_event_reminder).selectedItemPosition
        // A new event always takes the chosen reminder, while an existing one gets a new alarm
        // list only when the spinner moved. The new alarm goes to the selected account's address,
        // or to no address when no account is selected. Choosing none gives an empty list.
        if (reminder != reminderAtStart || args.editObject == null) {
            target.alarms = REMINDERS[reminder]?.let { listOf(EventAlarm(listOfNotNull(AccountDetails.getSelectedAccount()?.email), it)) }.orEmpty()
        } else {
            // Reached only with an existing event, so editObject is not null here.
            target.alarms = args.editObject!!.alarms
        }
        val repeat = spinner(R.id.edit_event_repeat).selectedItemPosition
        // An unchanged position keeps the argument rule as it is (null for a new event left at
        // none). Position 0 clears the rule. Any other position writes a fresh rule with interval
        // 1; for example, position 3 gives {"FREQ":"MONTHLY","INTERVAL":1}.
        target.rrul = when {
            repeat == repeatAtStart -> args.rrule
            repeat == 0 -> null
            else -> JsonObject().apply { addProperty("FREQ", REPEATS[repeat]); addProperty("INTERVAL", 1) }.toString()
        }
    }

    private fun save() {
        val times = times()
        // Unparsable dates show the calendar_date_format message, and nothing is sent.
        if (times == null) {
            message(getString(R.string.calendar_date_format))
            return
        }
        // The request is always a new object, so the event passed in stays untouched until saved
        // runs.
        val request = EventObject()
        fill(request, times)
        val original = args.editObject
        if (original == null) {
            vm.addEvent(request, { saved(it, times) }, { message(getString(R.string.calendar_save_error, it)) })
        } else if (original.rrul.isNullOrEmpty()) {
            edit(original, request, times, false)
        } else {
            // A repeating event: only this occurrence (negative), all events (positive), or nothing.
            AlertDialog.Builder(activity)
                .setTitle(R.string.calendar_edit_series_title)
                .setMessage(R.string.calendar_edit_series_message)
                .setCancelable(false)
                .setNegativeButton(R.string.this_event) { _, _ -> edit(original, request, times, true) }
                .setNeutralButton(R.string.cancel, null)
                .setPositiveButton(R.string.all_events) { _, _ -> edit(original, request, times, false) }
                .show()
        }
    }

    private fun edit(original: EventObject, request: EventObject, times: Pair<Long, Long>, oneRecurrence: Boolean) {
        // The request takes the original's uid and recurrenceId so the edit refers to the same
        // event. The uri passed is the original calendar's, while the request carries the calendar
        // chosen in the form.
        request.uid = original.uid
        request.recurrenceId = original.recurrenceId
        vm.editCalendarEvent(request, original.calendar_uri.orEmpty(), oneRecurrence, { saved(it, times) }, {
            message(getString(R.string.calendar_save_error, it))
        })
    }

    /** Stored: the shown event takes the new values, the screens under this one hear of it, and it closes. */
    private fun saved(response: EditEventResponse, times: Pair<Long, Long>) {
        // An error text in the response counts as a failure even though the call returned. The
        // form stays open.
        if (!response.error.isNullOrEmpty()) {
            message(getString(R.string.calendar_save_error, response.error))
            return
        }
        // The event passed in gets the form's values, so a screen holding that object sees the
        // change without reloading. For a new event, editObject is null and nothing is written.
        args.editObject?.let { fill(it, times) }
        // The listener runs before the isAdded check, so the screens below reload even when this
        // one is already gone.
        eventChangeListener?.invoke()
        if (!isAdded) return
        hideKeyboard()
        // The screen leaves through the navigation controller when hosted in a NavHostFragment,
        // and otherwise by popping the fragment back stack.
        if (parentFragment is NavHostFragment) findNavController().navigateUp() else parentFragmentManager.popBackStack()
    }

    private fun message(text: String) {
        // No dialog is shown without an activity, for example when the screen closed while a
        // request was running.
        if (activity == null) return
        AlertDialog.Builder(activity).setMessage(text).setPositiveButton(R.string.ok, null).show()
    }

    companion object {
        private const val ARG_CALENDAR = "calendarId"
        /**
         * The form's display format; parse builds its own formats.
         */
        private val FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

        /** Reminder choices of R.array.calendar_reminders: none, 15 minutes, 1 hour, 1 day before. */
        private val REMINDERS = listOf(null, RelatedTrigger().apply { min = "15" }, RelatedTrigger().apply { hour = "1" },
            RelatedTrigger().apply { day = "1" })

        /** Repeat choices of R.array.calendar_repeats as the rule's FREQ. */
        private val REPEATS = listOf(null, "DAILY", "WEEKLY", "MONTHLY", "YEARLY")

        /** Told when an event was saved. */
        private var eventChangeListener: (() -> Unit)? = null

        @JvmStatic
        fun setEventChangeListener(listener: () -> Unit) {
            // Only one listener is held: each call replaces the previous one, and this class never
            // clears it.
            eventChangeListener = listener
        }

        /** The form's date text ("yyyy-MM-dd HH:mm", for all-day events the date alone counts), or null. */
        private fun parse(text: String, allDay: Boolean): Calendar? = try {
            // With leniency off, out-of-range fields such as month 13 are rejected instead of
            // rolled over. For all-day events only the leading date is parsed, and any time text
            // after it is ignored.
            val format = SimpleDateFormat(if (allDay) "yyyy-MM-dd" else "yyyy-MM-dd HH:mm", Locale.US)
            format.isLenient = false
            Calendar.getInstance().apply { time = format.parse(text.trim())!! }
        } catch (e: ParseException) {
            null
        }

        /** A new event in the calendar at calendarId (index in CalendarViewModel.calendars), starting at date, one hour long. */
        @JvmStatic
        fun newEvent(calendarId: Int, date: Calendar?): CalendarEventEditFragment {
            // A null date starts now. The event ends one hour later, and that value is passed as
            // both end and initial end.
            val start = date?.timeInMillis ?: System.currentTimeMillis()
            return CalendarEventEditFragment().apply {
                // The calendar index travels in the same bundle, under a key the args class does
                // not read.
                arguments = CalendarEventEditFragmentArgs(start, start + 3600000, start + 3600000).toBundle().apply { putInt(ARG_CALENDAR, calendarId) }
            }
        }

        /** The event to change (with its rule, else the event's own). */
        @JvmStatic
        fun editEvent(calendarId: Int, event: EventObject?, rrule: String?): CalendarEventEditFragment {
            // A null event gives zero for both times. For example, an all-day event stored from
            // one midnight to the next (86400 seconds apart) shows the same day as start and end,
            // and times() adds the day back on save. A given rrule takes precedence over the
            // event's own.
            val start = (event?.startTimeStampSeconds ?: 0) * 1000
            // The stored end of an all-day event is the following day; the form shows the last day.
            val end = (event?.endTimeStampSeconds ?: 0) * 1000 - if (event?.allDay == true) 86400000 else 0
            return CalendarEventEditFragment().apply {
                arguments = CalendarEventEditFragmentArgs(start, end, end, event, rrule ?: event?.rrul).toBundle().apply { putInt(ARG_CALENDAR, calendarId) }
            }
        }
    }
}
