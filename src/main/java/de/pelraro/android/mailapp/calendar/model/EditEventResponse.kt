package de.pelraro.android.mailapp.calendar.model

import de.pelraro.android.mailapp.api.ApiResponse

/** Answer of calendar/addevent, editevent and editrecurrenceevent: the uid of the stored event. */
class EditEventResponse : ApiResponse() {
    var uid: String? = null
}
