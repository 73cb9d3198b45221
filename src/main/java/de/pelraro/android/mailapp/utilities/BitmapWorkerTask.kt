package de.pelraro.android.mailapp.utilities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.view.View
import android.widget.ImageView
import java.lang.ref.WeakReference

/**
 * Decodes an image file off the main thread, scaled down to about the size of the ImageView (or
 * to a thumbnail of THUMBNAIL_SIZE px when thumbnail is set), shows it there and hides the
 * progress view. Views gone in the meantime are left alone.
 */
@Suppress("DEPRECATION")
class BitmapWorkerTask(
    private val path: String,
    imageView: ImageView,
    private val thumbnail: Boolean,
    progress: View?
) : AsyncTask<Void?, Void?, Bitmap?>() {

    private val imageViewReference = WeakReference(imageView)
    private val progressReference = WeakReference(progress)
    private val targetSize: Int = if (thumbnail) THUMBNAIL_SIZE else maxOf(imageView.width, imageView.height, DEFAULT_SIZE)

    override fun doInBackground(vararg params: Void?): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sampleSize = 1
        while (bounds.outWidth / (sampleSize * 2) >= targetSize && bounds.outHeight / (sampleSize * 2) >= targetSize) {
            sampleSize *= 2
        }
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
    }

    override fun onPostExecute(bitmap: Bitmap?) {
        progressReference.get()?.visibility = View.GONE
        if (bitmap != null) {
            imageViewReference.get()?.setImageBitmap(bitmap)
        }
    }

    companion object {
        private const val THUMBNAIL_SIZE = 200
        private const val DEFAULT_SIZE = 1024
    }
}
