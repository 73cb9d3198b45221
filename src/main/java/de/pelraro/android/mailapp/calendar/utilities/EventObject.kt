package de.pelraro.android.mailapp.calendar.utilities

/** The older screens' name for the one event model. */
typealias EventObject = de.pelraro.android.mailapp.calendar.model.EventObject
