package de.pelraro.android.mailapp.calendar.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One calendar of the account, as calendar/list gives it. A null calendar_uri stands for the
 * "all calendars" entry.
 */
data class CalendarObject(
    @SerializedName("calendarUri") val calendar_uri: String?,
    val displayName: String,
    /** Colour as "#rrggbb". */
    val color: String,
    val description: String
) : Serializable
