package de.pelraro.android.mailapp.calendar.model

import java.io.Serializable

/** When an event's reminder fires: relative to the start, or at a fixed time. */
open class EventAlarmTrigger : Serializable

/** Minutes, hours or days before the start. */
class RelatedTrigger : EventAlarmTrigger() {
    var min: String? = null
    var hour: String? = null
    var day: String? = null
}

/** At a fixed time (unix seconds; 0 = none). */
class TimeStampTrigger : EventAlarmTrigger() {
    var timestamp: Long = 0
}
