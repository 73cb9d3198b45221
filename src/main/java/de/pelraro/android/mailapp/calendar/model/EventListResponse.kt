package de.pelraro.android.mailapp.calendar.model

import de.pelraro.android.mailapp.api.ApiResponse

/** Answer of the calendar call that returns a EventList. */
class EventListResponse : ApiResponse()
