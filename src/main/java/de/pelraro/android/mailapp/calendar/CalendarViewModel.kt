/*
 * Holds the calendar screen's state: the loaded calendar list and the selected calendar, stored as
 * its URI, where null stands for the all entry. Construction starts listCalendars, which replaces
 * the list contents only on success. The selection helpers translate between that URI and list
 * positions, and listEvents passes the current URI to the event query. Add, edit, delete and
 * detail calls run in viewModelScope and report through callbacks rather than return values.
 */
package de.pelraro.android.mailapp.calendar

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.api.BasicApiResponse
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.calendar.model.CalendarObject
import de.pelraro.android.mailapp.calendar.model.EditEventResponse
import de.pelraro.android.mailapp.calendar.model.EventDetailsResponse
import de.pelraro.android.mailapp.calendar.model.EventObject
import de.pelraro.android.mailapp.calendar.usecase.AddEventUseCase
import de.pelraro.android.mailapp.calendar.usecase.DeleteEventUseCase
import de.pelraro.android.mailapp.calendar.usecase.EditEventUseCase
import de.pelraro.android.mailapp.calendar.usecase.ListCalendarsUseCase
import de.pelraro.android.mailapp.calendar.usecase.ListEventsUseCase
import de.pelraro.android.mailapp.calendar.usecase.ShowEventDetailsUseCase
import hirondelle.date4j.DateTime
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class CalendarViewModel @Inject constructor(
    private val listCalendarsUseCase: ListCalendarsUseCase,
    private val listEventsUseCase: ListEventsUseCase,
    private val deleteEventUseCase: DeleteEventUseCase,
    private val addEventUseCase: AddEventUseCase,
    internal val editEventUseCase: EditEventUseCase,
    internal val showEventDetailsUseCase: ShowEventDetailsUseCase
) : ViewModel() {

    /**
     * Null means no single calendar is chosen. getSelectedCalendar maps null to all, and
     * listEvents passes it on unchanged.
     */
    @Suppress("ktlint:standard:property-name")
    private var mSelectedCalendarUri: String? = null
    var calendar: Calendar = Calendar.getInstance()
    val all: CalendarObject =
        CalendarObject(null, MailApp.get(R.string.all), "#3798cc", "")
    private val calendarObjectList: ArrayList<CalendarObject> = arrayListOf()

    /**
     * Returns the same list instance, so callers see later replacements made by setCalendars.
     */
    val calendars: ArrayList<CalendarObject>
        get() = calendarObjectList

    init {
        // Loads calendars as soon as the model exists. The empty callback means nothing else
        // reacts here.
        listCalendars {}
    }

    fun getSelectedCalendar(): CalendarObject =
        calendarObjectList.firstOrNull { it.calendar_uri == mSelectedCalendarUri } ?: all

    /**
     * Returns 0 when no entry matches the selected URI, otherwise the entry's position within
     * calendarObjectList.
     */
    fun getSelectedCalendarIndex(): Int {
        val calendar = calendarObjectList.firstOrNull { it.calendar_uri == mSelectedCalendarUri }
        return if (calendar == null) 0 else calendarObjectList.indexOf(calendar)
    }

    /**
     * Position 0 is the all slot and clears the selection. Any other position is shifted down by
     * one, so position 2 selects calendarObjectList[1].
     */
    fun setSelectedCalendar(position: Int) {
        mSelectedCalendarUri = if (position == 0) {
            null
        } else {
            calendarObjectList[position - 1].calendar_uri
        }
    }

    private fun setCalendars(calendarList: List<CalendarObject>) {
        calendarObjectList.clear()
        calendarObjectList.addAll(calendarList)
    }

    /**
     * With nothing selected, this falls back to the first loaded calendar's URI, so the list must
     * hold at least one entry at that point.
     */
    fun getSelectedOrFirstCalendar(): String? =
        if (mSelectedCalendarUri != null) {
            mSelectedCalendarUri
        } else {
            calendarObjectList[0].calendar_uri
        }
    fun addEvent(
        event: EventObject,
        success: (EditEventResponse) -> Unit,
        onError: (String?) -> Unit
    ) {
        // Runs in viewModelScope, which is cancelled when the model is cleared. onError receives
        // the failure's message, which may be null.
        viewModelScope.launch {
            val response = addEventUseCase.invoke(event)
            response.onSuccess { success(it) }
                .onFailure { onError(it.message) }
        }
    }

    fun editCalendarEvent(
        event: EventObject,
        currentCalendarUri: String,
        oneRecurrence: Boolean,
        success: (EditEventResponse) -> Unit,
        onError: (String?) -> Unit
    ) {
        viewModelScope.launch {
            val response = editEventUseCase.invoke(event, currentCalendarUri, oneRecurrence)
            response.onSuccess { success(it) }
                .onFailure { onError(it.message) }
        }
    }

    fun deleteEvent(
        event: EventObject,
        oneRecurrence: Boolean,
        success: (BasicApiResponse) -> Unit,
        onError: (String?) -> Unit
    ) {
        viewModelScope.launch {
            val response = deleteEventUseCase.invoke(event, oneRecurrence)
            response.onSuccess { success(it) }
                .onFailure { onError(it.message) }
        }
    }

    fun listCalendars(onSuccess: () -> Unit) {
        viewModelScope.launch {
            val response = listCalendarsUseCase.invoke()
            // A failed load leaves the current list untouched and skips onSuccess.
            response.getOrNull()?.let {
                setCalendars(it)
                onSuccess()
            }
        }
    }

    /**
     * Filters by the selection as it stands when called, with null covering all calendars.
     */
    suspend fun listEvents(
        requestMonth: Boolean,
        month: Int,
        year: Int,
        dateList: MutableList<DateTime>
    ): LiveData<List<EventObject>> = listEventsUseCase.invoke(
        mSelectedCalendarUri, requestMonth, month, year, dateList
    )

    fun getEventDetails(event: EventObject, onSuccess: (Result<EventDetailsResponse>) -> Unit) {
        viewModelScope.launch {
            val response = showEventDetailsUseCase.invoke(event)
            // Unlike the other calls, this hands over the whole Result, so the caller checks for
            // success or failure itself.
            onSuccess.invoke(response)
        }
    }
}
