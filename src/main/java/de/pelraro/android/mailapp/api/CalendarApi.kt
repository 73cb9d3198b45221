/*
 * Declares the calendar endpoints as suspend functions that return kotlin.Result: list calendars,
 * fetch a month of events, read one event, and add, edit or delete events and single occurrences
 * of recurring events. An event is addressed by calendarUri plus uid, and an occurrence also by
 * recurrenceId. Form values are converted to strings, and Retrofit leaves out a form field whose
 * value is null. So for each of start and end, the caller can send either a timestamp or a date
 * and leave the other null. The Authorization token is nullable, and a null token means no header
 * is sent.
 */
package de.pelraro.android.mailapp.api

import de.pelraro.android.mailapp.calendar.model.CalendarListResponse
import de.pelraro.android.mailapp.calendar.model.EditEventResponse
import de.pelraro.android.mailapp.calendar.model.EventDetailsResponse
import de.pelraro.android.mailapp.calendar.model.EventListResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface CalendarApi {
    /**
     * No body is sent; the token header is the only input.
     */
    @POST("calendar/list")
    suspend fun listCalendar(
        @Header(value = "Authorization") token: String?,
    ): Result<CalendarListResponse>

    /**
     * month and year are sent as plain integers; which month numbering the server expects depends
     * on the caller passing matching values.
     */
    @FormUrlEncoded
    @POST("calendar/geteventsbymonth")
    suspend fun getEventsByMonth(
        @Header(value = "Authorization") token: String?,
        @Field("calendarUri") calendarUri: String?,
        @Field("month") month: Int,
        @Field("year") year: Int,
    ): Result<EventListResponse>

    /**
     * recurrenceId is non-null here while calendarUri and uid may be null, so a null calendarUri
     * or uid is dropped from the form while recurrenceId is always sent.
     */
    @FormUrlEncoded
    @POST("calendar/geteventdetails")
    suspend fun getEventDetails(
        @Header(value = "Authorization") token: String?,
        @Field("calendarUri") calendarUri: String?,
        @Field("uid") uid: String?,
        @Field("recurrenceId") recurrenceId: String,
    ): Result<EventDetailsResponse>

    /**
     * Has no uid field, because the event has no id yet. allDay and transparency are Int flags
     * sent as numbers, and alarms and rrule are single strings serialized by the caller.
     */
    @FormUrlEncoded
    @POST("calendar/addevent")
    suspend fun addCalendarEvent(
        @Header(value = "Authorization") token: String?,
        @Field(value = "calendarUri") calendarUri: String,
        @Field(value = "startTimestamp") startTimestamp: Long?,
        @Field(value = "startDate") startDate: String?,
        @Field(value = "endTimestamp") endTimestamp: Long?,
        @Field(value = "endDate") endDate: String?,
        @Field(value = "allDay") allDay: Int,
        @Field(value = "summary") summary: String,
        @Field(value = "description") description: String?,
        @Field(value = "location") location: String?,
        @Field(value = "transparency") transparency: Int,
        @Field(value = "alarms") alarms: String?,
        @Field(value = "rrule") rrule: String?,
    ): Result<EditEventResponse>

    /**
     * Sends both calendarUri and newCalendarUri, and both are non-null, so the caller must always
     * fill newCalendarUri, even when it equals calendarUri.
     */
    @FormUrlEncoded
    @POST("calendar/editevent")
    suspend fun editCalendarEvent(
        @Header(value = "Authorization") token: String?,
        @Field(value = "calendarUri") calendarUri: String,
        @Field(value = "newCalendarUri") newCalendarUri: String,
        @Field(value = "uid") uid: String,
        @Field(value = "startTimestamp") startTimestamp: Long?,
        @Field(value = "startDate") startDate: String?,
        @Field(value = "endTimestamp") endTimestamp: Long?,
        @Field(value = "endDate") endDate: String?,
        @Field(value = "allDay") allDay: Int,
        @Field(value = "summary") summary: String,
        @Field(value = "description") description: String?,
        @Field(value = "location") location: String?,
        @Field(value = "transparency") transparency: Int,
        @Field(value = "alarms") alarms: String?,
        @Field(value = "rrule") rrule: String?,
    ): Result<EditEventResponse>

    /**
     * Unlike editCalendarEvent, this has no newCalendarUri and no rrule, so this call cannot
     * change an occurrence's calendar or recurrence rule.
     */
    @FormUrlEncoded
    @POST("calendar/editrecurrenceevent")
    suspend fun editCalendarRecurrenceEvent(
        @Header(value = "Authorization") token: String?,
        @Field(value = "calendarUri") calendarUri: String,
        @Field(value = "uid") uid: String,
        @Field(value = "recurrenceId") recurrenceId: String,
        @Field(value = "startTimestamp") startTimestamp: Long?,
        @Field(value = "startDate") startDate: String?,
        @Field(value = "endTimestamp") endTimestamp: Long?,
        @Field(value = "endDate") endDate: String?,
        @Field(value = "allDay") allDay: Int,
        @Field(value = "summary") summary: String,
        @Field(value = "description") description: String?,
        @Field(value = "location") location: String?,
        @Field(value = "transparency") transparency: Int,
        @Field(value = "alarms") alarms: String?,
    ): Result<EditEventResponse>

    /**
     * Deletes only the occurrence given by recurrenceId; deleteCalendarEvent below takes no
     * recurrenceId and addresses the event by uid alone.
     */
    @FormUrlEncoded
    @POST("calendar/deleterecurrenceevent")
    suspend fun deleteCalendarRecurrenceEvent(
        @Header(value = "Authorization") token: String?,
        @Field(value = "calendarUri") calendarUri: String,
        @Field(value = "uid") uid: String,
        @Field(value = "recurrenceId") recurrenceId: String,
    ): Result<BasicApiResponse>

    /**
     * Returns a plain BasicApiResponse instead of EditEventResponse, the type the add and edit
     * calls return.
     */
    @FormUrlEncoded
    @POST("calendar/deleteevent")
    suspend fun deleteCalendarEvent(
        @Header(value = "Authorization") token: String?,
        @Field(value = "calendarUri") calendarUri: String,
        @Field(value = "uid") uid: String,
    ): Result<BasicApiResponse>

}
