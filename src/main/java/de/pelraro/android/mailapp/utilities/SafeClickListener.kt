package de.pelraro.android.mailapp.utilities

import android.view.View
import de.pelraro.android.mailapp.app.DebouncedClickListener

/** A click listener that ignores a second tap within 500 ms (no double submits). */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    setOnClickListener(DebouncedClickListener(500L) { onSafeClick(this) })
}
