/*
 * Fetches the selected account's calendars and keeps only the calendar list of the answer.
 */
package de.pelraro.android.mailapp.calendar.usecase

import de.pelraro.android.mailapp.calendar.CalendarRepository
import de.pelraro.android.mailapp.calendar.model.CalendarObject
import de.pelraro.android.mailapp.login.AccountRepository
import javax.inject.Inject

/** The calendars of the selected account (calendar/list). */
class ListCalendarsUseCase @Inject constructor(
    private val accountRepository: AccountRepository,
    private val calendarRepository: CalendarRepository
) {
    /**
     * map only touches a success, so a failed request reaches the caller as the same failure.
     */
    suspend operator fun invoke(): Result<List<CalendarObject>> =
        calendarRepository.api.listCalendar(accountRepository.bearer()).map { it.calendars }
}
