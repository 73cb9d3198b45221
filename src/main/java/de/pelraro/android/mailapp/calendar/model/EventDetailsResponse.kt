package de.pelraro.android.mailapp.calendar.model

import com.google.gson.JsonElement
import de.pelraro.android.mailapp.api.ApiResponse

/** Answer of calendar/geteventdetails; details.rrule is null or the recurrence as a JSON object. */
class EventDetailsResponse : ApiResponse() {
    var details: JsonElement? = null
}
