/*
 * Paints an initials avatar into a new square bitmap: first a filled, anti-aliased circle of the
 * given colour spanning the whole bitmap, then the white text centred on it.
 */
package de.pelraro.android.mailapp.addressbook

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import kotlin.math.ceil

/** Draws contact avatars. */
object ImageHelper {

    /**
     * A circle of the given colour and diameter (px) with the text (initials) centred on it in white.
     */
    @JvmStatic
    fun writeOnDrawable(text: String, circleWidth: Float, textSize: Float, color: Int): Bitmap {
        // The diameter is rounded up and kept at 1 or more, e.g. 40.3 gives 41 and 0 gives 1,
        // because createBitmap refuses a zero size.
        val size = ceil(circleWidth).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val circle = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, circle)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.WHITE
            this.textSize = textSize
            textAlign = Paint.Align.CENTER
        }
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        // Align.CENTER centres the text horizontally; the baseline is moved down by half the
        // text's bounds height so the glyphs sit around the middle, e.g. size 40 and height 14 put
        // it at 27.
        canvas.drawText(text, size / 2f, size / 2f + bounds.height() / 2f, paint)
        return bitmap
    }
}
