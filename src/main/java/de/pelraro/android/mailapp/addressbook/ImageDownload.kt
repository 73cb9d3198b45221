package de.pelraro.android.mailapp.addressbook

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.net.URL

/** Loads a picture from the web address (blocking); throws when it cannot be had. */
fun downloadImageBlock(url: String): Bitmap =
    URL(url).openStream().use { BitmapFactory.decodeStream(it) } ?: throw IOException("no image at $url")
