/*
 * Lets Gson read an alarm trigger whose class depends on its JSON shape: an object with a
 * timestamp key becomes a TimeStampTrigger, and anything else becomes a RelatedTrigger.
 */
package de.pelraro.android.mailapp.calendar

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import de.pelraro.android.mailapp.calendar.model.EventAlarmTrigger
import de.pelraro.android.mailapp.calendar.model.RelatedTrigger
import de.pelraro.android.mailapp.calendar.model.TimeStampTrigger
import java.lang.reflect.Type

/** A trigger with a timestamp is a TimeStampTrigger, any other a RelatedTrigger. */
class AlarmTriggerDeserializer : JsonDeserializer<EventAlarmTrigger> {
    /**
     * Each branch parses with a fresh Gson and the concrete class, and the given context goes
     * unused. An element that is not an object, or an object without timestamp, ends up as a
     * RelatedTrigger.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): EventAlarmTrigger =
        if (json.isJsonObject && json.asJsonObject.has("timestamp")) Gson().fromJson(json, TimeStampTrigger::class.java)
        else Gson().fromJson(json, RelatedTrigger::class.java)
}
