/*
 * Shows one calendar event read-only and offers editing through the options menu and deleting
 * through a button. onCreateView takes the activity-wide CalendarViewModel and the navigation
 * arguments, then setEvent fills every view from args.editObject. setEvent then asks the view
 * model for the event's details to refresh the repeat rule. Editing navigates to
 * CalendarEventEditFragment, and a callback registered with that fragment redraws this screen.
 * Deleting goes through vm.deleteEvent. Deletes and redraws notify the companion's listener, and
 * deletes also navigate up. Editing and fetching details first check the network and show a dialog
 * when offline.
 */
package de.pelraro.android.mailapp.calendar

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.gson.JsonParser
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailApp.Companion.get
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.calendar.model.CalendarObject
import de.pelraro.android.mailapp.calendar.model.EventObject
import de.pelraro.android.mailapp.calendar.model.RelatedTrigger
import de.pelraro.android.mailapp.calendar.model.TimeStampTrigger
import de.pelraro.android.mailapp.databinding.FragmentEventDetailBinding
import de.pelraro.android.mailapp.utilities.setSafeOnClickListener
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CalendarEventDetailFragment : MailDeFragment() {
    private lateinit var binding: FragmentEventDetailBinding
    private lateinit var vm: CalendarViewModel
    private lateinit var args: CalendarEventDetailFragmentArgs

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance of this fragment and kept
         * until replaced. Setting a new listener drops the previous one. It is invoked after a
         * delete and after an edit callback.
         */
        private var eventChangeListener: (() -> Unit)? = null

        @JvmStatic
        fun setEventChangeListener(listener: () -> Unit) {
            eventChangeListener = listener
        }

        /** The details of event, for the older screens' navigator (index and list are not needed). */
        @JvmStatic
        fun newInstance(event: EventObject?, listIndex: Int, list: ArrayList<CalendarObject>?): CalendarEventDetailFragment =
            CalendarEventDetailFragment().apply { arguments = CalendarEventDetailFragmentArgs(event).toBundle() }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Removes items other menu owners put in before inflating, so only the edit menu remains.
        menu.clear()
        inflater.inflate(R.menu.calendar_editieren, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // When offline, every item, including ones that would go to super, is consumed here and
        // only the dialog appears.
        return if (!mvm.isNetworkAvailable()) {
            openNoDataConnectionDialog()
            true
        } else when (item.itemId) {
            R.id.btn_edit -> {
                val cal = Calendar.getInstance()
                // The event's start in milliseconds, or the current time when there is no event.
                // Stored timestamps are seconds, so they are multiplied by 1000.
                val start: Long = if (args.editObject == null) {
                    Calendar.getInstance().timeInMillis
                } else {
                    cal.time = Date(args.editObject!!.startTimeStampSeconds * 1000)
                    cal.timeInMillis
                }

                val end: Long
                if (args.editObject == null) {
                    end = start
                } else {
                    cal.time = Date(args.editObject!!.endTimeStampSeconds * 1000)
                    // the stored end of an all-day event is the following day
                    if (args.editObject!!.allDay) {
                        // For example, a one-day event stored from day D 00:00 to day D+1 00:00
                        // passes D 00:00 as the end, so the edit screen sees a single day.
                        cal.add(Calendar.DATE, -1)
                    }
                    end = cal.timeInMillis
                }

                // The end value fills two arguments. The repeat rule passed is
                // args.editObject.rrul, which getEventDetails may already have replaced with the
                // server's rule.
                val action = CalendarEventEditFragmentArgs(start, end, end, args.editObject, args.editObject?.rrul)
                findNavController().navigate(R.id.calendarEventEditFragment, action.toBundle())

                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun openNoDataConnectionDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(get(R.string.no_internet_dialog_title))
        builder.setMessage(get(R.string.calendar_no_internet_message, getString(R.string.app_name)))
        builder.setCancelable(false)
        builder.setPositiveButton(get(R.string.ok), null)
        val alert = builder.create()
        alert.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Scoped to the activity, so vm.calendars is the list held by the other fragments of the
        // same activity.
        vm = ViewModelProvider(requireActivity()).get(CalendarViewModel::class.java)
        args = CalendarEventDetailFragmentArgs.fromBundle(requireArguments())
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_event_detail, container, false)
        setHasOptionsMenu(true)
        setEvent()

        binding.deleteEvent.setSafeOnClickListener {
            showDeleteDialog()
        }

        // The callback redraws from args.editObject and then passes the change on to this
        // fragment's own listener.
        CalendarEventEditFragment.setEventChangeListener {
            onEventChanged()
        }

        return binding.root
    }

    /**
     * Requires args.editObject to be non-null; each !! throws otherwise. It may run again through
     * onEventChanged, so every view is set or hidden explicitly.
     */
    private fun setEvent() {
        binding.eventName.setText(args.editObject!!.summary)
        val cal = Calendar.getInstance()
        cal.time = Date(args.editObject!!.startTimeStampSeconds * 1000)
        val cal2 = Calendar.getInstance()
        cal2.time = Date(args.editObject!!.endTimeStampSeconds * 1000)
        // All-day events show only the medium date; other events show the date plus a short time.
        if (args.editObject!!.allDay) {
            val startDateString = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(cal.time)
            binding.eventStart.text = get(R.string.all_day_from, startDateString)
        } else {
            val startDateString = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(cal.time)
            binding.eventStart.text = get(R.string.from_param, startDateString)
        }
        val endDateString: String
        if (args.editObject!!.allDay) {
            // Same one-day shift as in the edit path, so an all-day event ends on its last day.
            cal2.add(Calendar.DATE, -1)
            endDateString = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(cal2.time)
        } else {
            endDateString = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(cal2.time)
        }
        binding.eventEnde.text = get(R.string.date_until_param, endDateString)
        // transparency false means the event blocks time, so it shows as busy.
        binding.eventShowAs.text = get(if (!args.editObject!!.transparency) R.string.busy else R.string.available)
        // The loop does not stop at a match, so the last calendar with the same URI wins. With no
        // match, the text is left unchanged.
        for (calAccount in vm.calendars) {
            if (calAccount.calendar_uri == args.editObject!!.calendar_uri) {
                binding.eventKalender.text = calAccount.displayName
            }
        }

        // The alarm text is rebuilt on each call. When it is empty, the title, text and divider of
        // the reminder section are all hidden.
        binding.eventReminderTitle.visibility = if (TextUtils.isEmpty(getAlarmString())) View.GONE else View.VISIBLE
        binding.eventErinnerung.visibility = if (TextUtils.isEmpty(getAlarmString())) View.GONE else View.VISIBLE
        binding.reminderLine.visibility = if (TextUtils.isEmpty(getAlarmString())) View.GONE else View.VISIBLE
        binding.eventErinnerung.text = getAlarmString()

        if (TextUtils.isEmpty(args.editObject!!.description)) {
            binding.eventNotiz.visibility = View.GONE
            binding.notesTitle.visibility = View.GONE
        } else {
            binding.eventNotiz.visibility = View.VISIBLE
            binding.notesTitle.visibility = View.VISIBLE
            binding.eventNotiz.text = if (TextUtils.isEmpty(args.editObject!!.description)) "-" else "" + args.editObject!!.description
        }
        setRepeatText(args.editObject!!.rrul)

        // When offline, the screen keeps the repeat rule from the arguments and no details are
        // requested.
        if (!mvm.isNetworkAvailable()) {
            openNoDataConnectionDialog()
            return
        }
        getEventDetails()
    }

    private fun getEventDetails() {
        // On failure or a null response nothing changes. A non-null response must carry non-null
        // details. A missing or JSON-null "rrule" becomes null, which clears the repeat text.
        // Otherwise the element is turned back into JSON text so setRepeatText can parse it.
        // Storing it in args.editObject.rrul lets the delete dialog and the edit screen see the
        // refreshed rule.
        vm.getEventDetails(args.editObject!!) { result ->
            if (result.isSuccess) {
                val response = result.getOrNull()
                if (response != null) {
                    val detail = response.details
                    val rruleElement = detail!!.asJsonObject.get("rrule")
                    val rrule = if (rruleElement == null || rruleElement.isJsonNull) null else rruleElement.toString()
                    setRepeatText(rrule)
                    args.editObject!!.rrul = rrule
                }
            }
        }
    }

    /**
     * Non-empty input must be a JSON object. COUNT gives an end-of-repeat text from the count.
     * UNTIL is checked after COUNT, so when both are present the UNTIL date wins.
     */
    private fun setRepeatText(rruleString: String?) {
        var endeWiederholung: String? = ""
        if (TextUtils.isEmpty(rruleString)) {
            binding.eventRepeat.text = ""
            binding.eventEndeWiederholung.visibility = View.GONE
        } else {
            val rruleObject = JsonParser().parse(rruleString).asJsonObject
            binding.eventRepeat.text = TextMaker.makeOwnButtonText(rruleObject, false)
            if (rruleObject.has("COUNT")) {
                val howOftenRepeat = rruleObject.get("COUNT").asInt
                endeWiederholung = get(R.string.end_of_repeat_param, howOftenRepeat)
            }
            if (rruleObject.has("UNTIL")) {
                val untilObject = rruleObject.get("UNTIL").asJsonObject
                val day = Integer.parseInt(untilObject.get("day").asString)
                val month = Integer.parseInt(untilObject.get("month").asString)
                val year = Integer.parseInt(untilObject.get("year").asString)
                val local = Calendar.getInstance()
                // Calls Calendar.set(year, month, day, hour, minute, second) with midnight.
                // Calendar months start at zero, so month "3" becomes index 2.
                local[year, month - 1, day, 0, 0] = 0
                endeWiederholung = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(local.time)
            }
        }
        binding.eventEndeWiederholung.visibility = if (TextUtils.isEmpty(endeWiederholung)) View.GONE else View.VISIBLE
        binding.eventEndeWiederholung.text = endeWiederholung
    }

    /**
     * An event with a non-empty rule counts as a series. The dialog cannot be dismissed by tapping
     * outside, so a button must be chosen.
     */
    private fun showDeleteDialog() {
        val isSerialEvent = !TextUtils.isEmpty(args.editObject!!.rrul)

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(get(R.string.calender_delete_dialog_title))
        builder.setMessage(get(if (isSerialEvent) R.string.calender_event_delete_all_dialog_message else R.string.calendar_event_delete_text))
        builder.setCancelable(false)

        if (isSerialEvent) {
            // "This event" deletes only the occurrence (flag true); "all events" deletes the whole
            // series (flag false).
            builder.setNegativeButton(get(R.string.this_event)) { _, _ ->
                deleteOccurrenceEventRequest()
            }
            builder.setNeutralButton(get(R.string.cancel), null)
            builder.setPositiveButton(get(R.string.all_events)) { _, _ ->
                deleteEventRequest()
            }
        }
        else {
            builder.setPositiveButton(get(R.string.yes)) { _, _ ->
                deleteEventRequest()
            }
            builder.setNegativeButton(get(R.string.no)) { dialog, _ ->
                dialog.cancel()
            }
        }
        val alert = builder.create()
        alert.show()
    }

    private fun deleteEventRequest() {
        // Passing false deletes the whole event. The first callback notifies the listener and
        // leaves the screen; the second does nothing. The activity check avoids navigating once
        // the fragment has left its activity.
        vm.deleteEvent(args.editObject!!, false, {
            eventChangeListener?.invoke()
            if (activity != null) {
                findNavController().navigateUp()
            }
        }, {})
    }

    private fun deleteOccurrenceEventRequest() {
        vm.deleteEvent(args.editObject!!, true, {
            eventChangeListener?.invoke()
            // As for the whole series: no navigation once the fragment has left its activity.
            if (activity != null) {
                findNavController().navigateUp()
            }
        }, {})
    }

    /**
     * Builds one line per alarm, numbered from 1 and separated by newlines. The label is appended
     * once per mail address, so an alarm with two addresses repeats it and one with none gets no
     * label. A related trigger uses the first non-empty of min, hour or day, with units from
     * R.array.einheit at indexes 0, 1 or 2. Any other trigger must be a TimeStampTrigger or the
     * cast throws. Its seconds are shown as a date and time unless they are 0. Example: one
     * related alarm with min "15" and a mail address gives "1. Mail 15 " followed by the first
     * unit.
     */
    private fun getAlarmString(): String {
        val app = MailApp.instance
        val messages = app.resources.getStringArray(R.array.einheit)
        val answer = StringBuilder()
        val alarms = args.editObject!!.alarms
        if (alarms.isEmpty()) return ""

        for (i in alarms.indices) {
            val alarm = alarms[i]
            if (i > 0)
                answer.append("\n")
            for (mailAddress in alarm.mailAddresses) {
                // An address containing "@sms" is labelled Sms; every other address is labelled
                // Mail.
                if (mailAddress.contains("@sms"))
                    answer.append("").append(i + 1).append(". Sms")
                else
                    answer.append("").append(i + 1).append(". Mail")
            }
            if (alarm.trigger is RelatedTrigger){
                val relatedTrigger = alarm.trigger as RelatedTrigger

                if (!TextUtils.isEmpty(relatedTrigger.min))
                    answer.append(" "). append(relatedTrigger.min).append(" ").append(messages[0])
                else if (!TextUtils.isEmpty(relatedTrigger.hour))
                    answer.append(" ").append(relatedTrigger.hour).append(" ").append(messages[1])
                else if (!TextUtils.isEmpty(relatedTrigger.day))
                    answer.append(" "). append(relatedTrigger.day).append(" ").append(messages[2])
            } else {
                val timestampTrigger = alarm.trigger as TimeStampTrigger
                if (timestampTrigger.timestamp != 0L) {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = timestampTrigger.timestamp * 1000
                    answer.append(" "). append(get(R.string.date__at)).append(" ").append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(calendar.time))
                }
            }
        }
        return answer.toString()
    }

    /**
     * Redrawing through setEvent also requests the details again when online, then the outer
     * listener is told about the change.
     */
    private fun onEventChanged() {
        setEvent()
        eventChangeListener?.invoke()
    }
}
