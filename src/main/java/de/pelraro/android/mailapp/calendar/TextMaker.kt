package de.pelraro.android.mailapp.calendar

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

/** Human-readable texts for the recurrence rules (RRULE parts as a JSON object) of events. */
object TextMaker {

    private val weekdays = mapOf(
        "MO" to Calendar.MONDAY, "TU" to Calendar.TUESDAY, "WE" to Calendar.WEDNESDAY,
        "TH" to Calendar.THURSDAY, "FR" to Calendar.FRIDAY, "SA" to Calendar.SATURDAY, "SU" to Calendar.SUNDAY
    )

    /**
     * E.g. {"FREQ":"WEEKLY","INTERVAL":2,"BYDAY":["MO","TH"]} gives "Every 2 weeks on Mon, Thu".
     * With withEnd the end of the series (COUNT, or UNTIL {day, month, year}) is added.
     */
    @JvmStatic
    fun makeOwnButtonText(rrule: JsonObject, withEnd: Boolean): CharSequence {
        val interval = rrule.get("INTERVAL")?.takeUnless { it.isJsonNull }?.asString?.toIntOrNull() ?: 1
        val unit = when (rrule.get("FREQ")?.takeUnless { it.isJsonNull }?.asString?.uppercase(Locale.ROOT)) {
            "DAILY" -> R.array.repeat_days
            "WEEKLY" -> R.array.repeat_weeks
            "MONTHLY" -> R.array.repeat_months
            "YEARLY" -> R.array.repeat_years
            else -> return ""
        }
        // Index 0 is the singular form ("Every week"), index 1 takes the interval ("Every %1$d weeks").
        val forms = MailApp.getInstance().resources.getStringArray(unit)
        val text = StringBuilder(if (interval == 1) forms[0] else String.format(forms[1], interval))
        val days = listOf(rrule.get("BYDAY")).filterNotNull().filterNot { it.isJsonNull }.flatMap { byDay ->
            if (byDay.isJsonArray) byDay.asJsonArray.map(JsonElement::getAsString) else byDay.asString.split(",")
        }.mapNotNull { weekdays[it.trim().takeLast(2).uppercase(Locale.ROOT)] }
        if (days.isNotEmpty()) {
            val names = DateFormatSymbols.getInstance().shortWeekdays
            text.append(' ').append(MailApp.get(R.string.repeat_on_days, days.joinToString(", ") { names[it] }))
        }
        if (withEnd && rrule.has("COUNT")) {
            text.append(", ").append(MailApp.get(R.string.end_of_repeat_param, rrule.get("COUNT").asInt))
        } else if (withEnd && rrule.has("UNTIL")) {
            val until = rrule.get("UNTIL").asJsonObject
            text.append(", ").append(
                MailApp.get(
                    R.string.repeat_until, until.get("day").asString, until.get("month").asString, until.get("year").asString
                )
            )
        }
        return text
    }
}
