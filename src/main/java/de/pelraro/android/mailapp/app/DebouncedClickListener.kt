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

/**
 * Runs the action for a click only when the previous accepted click lies at least delay ms back.
 */
class DebouncedClickListener(private val delayInMilliSeconds: Long, private val action: () -> Unit) :
    View.OnClickListener {
    private var lastClick: Long? = null

    override fun onClick(v: View?) {
        val now = android.os.SystemClock.elapsedRealtime()
        if (lastClick?.let { now - it < delayInMilliSeconds } == true) return
        lastClick = now
        action()
    }
}
