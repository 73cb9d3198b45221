package de.pelraro.android.mailapp.events

/** Posted on the EventBus when a mail's seen or flagged state changed, so lists redraw. */
class MailDataChangedEvent(val property: Property) {
    enum class Property { SEEN, FLAG }
}
