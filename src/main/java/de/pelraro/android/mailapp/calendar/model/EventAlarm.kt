package de.pelraro.android.mailapp.calendar.model

import java.io.Serializable

/** A reminder of an event: who is told (mail addresses; an "@sms" address means an SMS) and when. */
class EventAlarm(
    var mailAddresses: List<String> = emptyList(),
    var trigger: EventAlarmTrigger = RelatedTrigger()
) : Serializable
