package de.pelraro.android.mailapp.calendar.utilities

/** The older screens' name for the one calendar model. */
typealias CalendarObject = de.pelraro.android.mailapp.calendar.model.CalendarObject
