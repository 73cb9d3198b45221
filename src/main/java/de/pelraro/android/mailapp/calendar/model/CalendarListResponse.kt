package de.pelraro.android.mailapp.calendar.model

import de.pelraro.android.mailapp.api.ApiResponse

/** Answer of calendar/list: the account's calendars. */
class CalendarListResponse : ApiResponse() {
    var calendars: List<CalendarObject> = emptyList()
}
