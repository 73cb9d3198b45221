package de.pelraro.android.mailapp.calendar.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One event (or one occurrence of a series) of a calendar. Times are unix seconds; the stored end
 * of an all-day event is the following day. rrul holds the recurrence rule as a JSON object text,
 * or null for a single event.
 */
class EventObject : Serializable {
    var uid: String = ""
    /** Identifies the occurrence within a series; empty for a single event. */
    var recurrenceId: String? = null
    @SerializedName("calendarUri")
    var calendar_uri: String? = null
    var summary: String? = null
    var description: String? = null
    var location: String? = null
    @SerializedName("startTimestamp")
    var startTimeStampSeconds: Long = 0
    @SerializedName("endTimestamp")
    var endTimeStampSeconds: Long = 0
    var allDay: Boolean = false
    /** false: the time shows as busy. */
    var transparency: Boolean = false
    @SerializedName("rrule")
    var rrul: String? = null
    var alarms: List<EventAlarm> = emptyList()

    /** The start as the API takes it: a timestamp, or for an all-day event a date (start*Date). */
    fun apiStartTimestamp(): Long? = if (allDay) null else startTimeStampSeconds

    fun apiStartDate(): String? = if (allDay) apiDate(startTimeStampSeconds) else null

    fun apiEndTimestamp(): Long? = if (allDay) null else endTimeStampSeconds

    fun apiEndDate(): String? = if (allDay) apiDate(endTimeStampSeconds) else null

    private fun apiDate(seconds: Long): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(seconds * 1000))

    private companion object {
        private const val serialVersionUID = 1L
    }
}
