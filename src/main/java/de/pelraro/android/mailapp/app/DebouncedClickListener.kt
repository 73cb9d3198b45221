package de.pelraro.android.mailapp.app

import android.view.View

/**
 * Replaces any click listener already set on this view. The delay defaults to 500 ms.
 */
fun View.setOnDebouncedClickListener(
    delayInMilliSeconds: Long = 500L,
    action: (() -> Unit)
) {
    setOnClickListener(DebouncedClickListener(delayInMilliSeconds, action))
}
