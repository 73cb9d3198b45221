/*
 * Turns an EventObject into the parameters of calendar/addevent and returns the server's answer as
 * a Result. The Authorization value comes from the selected account through bearer().
 */
package de.pelraro.android.mailapp.calendar.usecase

import com.google.gson.Gson
import de.pelraro.android.mailapp.calendar.CalendarRepository
import de.pelraro.android.mailapp.calendar.model.EditEventResponse
import de.pelraro.android.mailapp.calendar.model.EventObject
import de.pelraro.android.mailapp.login.AccountRepository
import javax.inject.Inject

/** Stores a new event in its calendar (calendar/addevent). */
class AddEventUseCase @Inject constructor(
    private val accountRepository: AccountRepository,
    private val calendarRepository: CalendarRepository
) {
    /**
     * Each time goes either as a timestamp or as a date. An all-day event sends null timestamps
     * and yyyy-MM-dd dates, and a timed one sends the reverse. Booleans go as 1 or 0, alarms as a
     * JSON array text, and a null calendar_uri or summary as an empty string.
     */
    suspend operator fun invoke(event: EventObject): Result<EditEventResponse> =
        calendarRepository.api.addCalendarEvent(
            accountRepository.bearer(),
            calendarUri = event.calendar_uri.orEmpty(),
            startTimestamp = event.apiStartTimestamp(),
            startDate = event.apiStartDate(),
            endTimestamp = event.apiEndTimestamp(),
            endDate = event.apiEndDate(),
            allDay = if (event.allDay) 1 else 0,
            summary = event.summary.orEmpty(),
            description = event.description,
            location = event.location,
            transparency = if (event.transparency) 1 else 0,
            alarms = Gson().toJson(event.alarms),
            rrule = event.rrul
        )
}
