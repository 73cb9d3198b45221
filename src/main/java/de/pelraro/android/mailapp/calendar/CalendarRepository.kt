package de.pelraro.android.mailapp.calendar

import de.pelraro.android.mailapp.api.CalendarApi

/** The calendars and their events of the selected account. */
interface CalendarRepository {
    val api: CalendarApi
}

class CalendarRepositoryImpl(override val api: CalendarApi) : CalendarRepository
