package de.pelraro.android.mailapp.calendar

import android.os.Bundle
import de.pelraro.android.mailapp.calendar.model.EventObject

/**
 * Arguments of CalendarEventEditFragment, in the shape Safe Args generates: start and end (ms),
 * the end the editor started from, the event edited (null: a new one) and its recurrence rule.
 */
data class CalendarEventEditFragmentArgs(
    val startTime: Long,
    val endTime: Long,
    val initialEndTime: Long,
    val editObject: EventObject? = null,
    val rrule: String? = null
) {

    fun toBundle(): Bundle = Bundle().apply {
        putLong("startTime", startTime)
        putLong("endTime", endTime)
        putLong("initialEndTime", initialEndTime)
        putSerializable("editObject", editObject)
        putString("rrule", rrule)
    }

    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): CalendarEventEditFragmentArgs {
            bundle.classLoader = CalendarEventEditFragmentArgs::class.java.classLoader
            return CalendarEventEditFragmentArgs(
                bundle.getLong("startTime"), bundle.getLong("endTime"), bundle.getLong("initialEndTime"),
                bundle.getSerializable("editObject") as EventObject?, bundle.getString("rrule")
            )
        }
    }
}
