package de.pelraro.android.mailapp.utilities

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

/** The view of a screen still pending its issue: "<screen name> (placeholder)" on white. */
fun placeholderView(context: Context, screenName: String): TextView = TextView(context).apply {
    text = "$screenName (placeholder)"
    gravity = Gravity.CENTER
    setBackgroundColor(Color.WHITE)
    setTextColor(Color.BLACK)
}
