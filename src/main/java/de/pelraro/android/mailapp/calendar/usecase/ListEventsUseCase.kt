package de.pelraro.android.mailapp.calendar.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import de.pelraro.android.mailapp.calendar.CalendarRepository
import de.pelraro.android.mailapp.calendar.model.EventObject
import de.pelraro.android.mailapp.login.AccountRepository
import hirondelle.date4j.DateTime
import javax.inject.Inject

/**
 * The events of one calendar (null: all calendars) from calendar/geteventsbymonth: of the given
 * month when requestMonth is set, else of every month that a date of dateList (the days a month
 * grid shows) falls in. A failed month adds no events.
 */
class ListEventsUseCase @Inject constructor(
    private val accountRepository: AccountRepository,
    private val calendarRepository: CalendarRepository
) {
    suspend operator fun invoke(
        calendarUri: String?,
        requestMonth: Boolean,
        month: Int,
        year: Int,
        dateList: MutableList<DateTime>
    ): LiveData<List<EventObject>> {
        val months = if (requestMonth) listOf(month to year)
        else dateList.map { it.month to it.year }.distinct()
        val events = ArrayList<EventObject>()
        for ((m, y) in months) {
            calendarRepository.api.getEventsByMonth(accountRepository.bearer(), calendarUri, m, y)
                .onSuccess { answer ->
                    // Events spanning a month boundary come with both months: keep them once.
                    answer.events.filter { e -> events.none { it.uid == e.uid && it.recurrenceId == e.recurrenceId } }
                        .let { events.addAll(it) }
                }
        }
        return MutableLiveData<List<EventObject>>(events)
    }
}
