/*
 * Asks the server for the full record of one event or occurrence and returns the whole answer as a
 * Result.
 */
package de.pelraro.android.mailapp.calendar.usecase

import de.pelraro.android.mailapp.calendar.CalendarRepository
import de.pelraro.android.mailapp.calendar.model.EventDetailsResponse
import de.pelraro.android.mailapp.calendar.model.EventObject
import de.pelraro.android.mailapp.login.AccountRepository
import javax.inject.Inject

/** The full data of an event, its recurrence rule included (calendar/geteventdetails). */
class ShowEventDetailsUseCase @Inject constructor(
    private val accountRepository: AccountRepository,
    private val calendarRepository: CalendarRepository
) {
    /**
     * A null recurrenceId goes as an empty string, while calendar_uri is passed on even when null.
     */
    suspend operator fun invoke(event: EventObject): Result<EventDetailsResponse> =
        calendarRepository.api.getEventDetails(
            accountRepository.bearer(), event.calendar_uri, event.uid, event.recurrenceId.orEmpty()
        )
}
