/*
 * Carries the event for the detail screen through a Bundle, writing it and reading it back as a
 * Serializable under the key editObject.
 */
package de.pelraro.android.mailapp.calendar

import android.os.Bundle
import de.pelraro.android.mailapp.calendar.model.EventObject

/** Arguments of CalendarEventDetailFragment, in the shape Safe Args generates: the event shown. */
data class CalendarEventDetailFragmentArgs(val editObject: EventObject? = null) {

    fun toBundle(): Bundle = Bundle().apply { putSerializable("editObject", editObject) }

    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): CalendarEventDetailFragmentArgs {
            // The class loader is set before reading so the Serializable EventObject can be
            // resolved. A missing key gives a null event.
            bundle.classLoader = CalendarEventDetailFragmentArgs::class.java.classLoader
            return CalendarEventDetailFragmentArgs(bundle.getSerializable("editObject") as EventObject?)
        }
    }
}
