/*
 * Sends the form of an existing event to one of two edit endpoints and returns the answer as a
 * Result. Both endpoints get the same time, text, transparency and alarm parameters, built the way
 * AddEventUseCase builds them. They differ in how the target is identified and in whether a
 * calendar change and a recurrence rule go along.
 */
package de.pelraro.android.mailapp.calendar.usecase

import com.google.gson.Gson
import de.pelraro.android.mailapp.calendar.CalendarRepository
import de.pelraro.android.mailapp.calendar.model.EditEventResponse
import de.pelraro.android.mailapp.calendar.model.EventObject
import de.pelraro.android.mailapp.login.AccountRepository
import javax.inject.Inject

/**
 * Changes an event stored in currentCalendarUri: the whole series (and moves it to the event's
 * calendar_uri), or with oneRecurrence only this occurrence (calendar/editevent,
 * calendar/editrecurrenceevent).
 */
class EditEventUseCase @Inject constructor(
    private val accountRepository: AccountRepository,
    private val calendarRepository: CalendarRepository
) {
    suspend operator fun invoke(event: EventObject, currentCalendarUri: String, oneRecurrence: Boolean): Result<EditEventResponse> {
        val api = calendarRepository.api
        // Serialized once as a JSON array text for whichever branch runs.
        val alarms = Gson().toJson(event.alarms)
        return if (oneRecurrence) {
            // The occurrence is addressed in currentCalendarUri by uid and recurrenceId (empty
            // when null). No target calendar and no recurrence rule are sent on this path.
            api.editCalendarRecurrenceEvent(
                accountRepository.bearer(), currentCalendarUri, event.uid, event.recurrenceId.orEmpty(),
                event.apiStartTimestamp(), event.apiStartDate(), event.apiEndTimestamp(), event.apiEndDate(),
                if (event.allDay) 1 else 0, event.summary.orEmpty(), event.description, event.location,
                if (event.transparency) 1 else 0, alarms
            )
        } else {
            // The target calendar is the event's calendar_uri, or currentCalendarUri when that is
            // null, so a null leaves the series where it is. rrul goes as it stands, null
            // included.
            api.editCalendarEvent(
                accountRepository.bearer(), currentCalendarUri, event.calendar_uri ?: currentCalendarUri, event.uid,
                event.apiStartTimestamp(), event.apiStartDate(), event.apiEndTimestamp(), event.apiEndDate(),
                if (event.allDay) 1 else 0, event.summary.orEmpty(), event.description, event.location,
                if (event.transparency) 1 else 0, alarms, event.rrul
            )
        }
    }
}
