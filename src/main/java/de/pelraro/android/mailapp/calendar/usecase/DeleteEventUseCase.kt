/*
 * Removes an event on the server, choosing between two endpoints by oneRecurrence, and passes the
 * answer back as a Result.
 */
package de.pelraro.android.mailapp.calendar.usecase

import de.pelraro.android.mailapp.api.BasicApiResponse
import de.pelraro.android.mailapp.calendar.CalendarRepository
import de.pelraro.android.mailapp.calendar.model.EventObject
import de.pelraro.android.mailapp.login.AccountRepository
import javax.inject.Inject

/**
 * Deletes an event, or with oneRecurrence only this occurrence of its series
 * (calendar/deleteevent, calendar/deleterecurrenceevent).
 */
class DeleteEventUseCase @Inject constructor(
    private val accountRepository: AccountRepository,
    private val calendarRepository: CalendarRepository
) {
    suspend operator fun invoke(event: EventObject, oneRecurrence: Boolean): Result<BasicApiResponse> {
        // A null calendar_uri is sent as an empty string.
        val calendarUri = event.calendar_uri.orEmpty()
        // With oneRecurrence the occurrence is named by uid and recurrenceId, and a null
        // recurrenceId goes as an empty string. Otherwise only uid identifies the event.
        return if (oneRecurrence) {
            calendarRepository.api.deleteCalendarRecurrenceEvent(
                accountRepository.bearer(), calendarUri, event.uid, event.recurrenceId.orEmpty()
            )
        } else {
            calendarRepository.api.deleteCalendarEvent(accountRepository.bearer(), calendarUri, event.uid)
        }
    }
}
