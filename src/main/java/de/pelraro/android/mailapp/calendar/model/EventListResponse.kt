package de.pelraro.android.mailapp.calendar.model

import de.pelraro.android.mailapp.api.ApiResponse

/** Answer of calendar/geteventsbymonth: the events (occurrences) of the month. */
class EventListResponse : ApiResponse() {
    var events: List<EventObject> = emptyList()
}
