package de.pelraro.android.mailapp.events

/** Posted on the EventBus to ask the mail list to load the headers of these mails. */
class RequestMailHeaderEvent(val missingGlobalIds: List<String>)
