package de.pelraro.android.mailapp.app

import android.webkit.MimeTypeMap
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull

/** MIME types of files, by the extension of their name. */
object FileHelper {

    /** The MIME type of a file named filename, e.g. "image/png" for "a.PNG"; null when unknown. */
    @JvmStatic
    fun getMimeType(filename: String?): String? {
        val extension = filename?.substringAfterLast('.', "")?.lowercase() ?: return null
        if (extension.isEmpty()) {
            return null
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    /** The type to upload a file named filename with; application/octet-stream when unknown. */
    @JvmStatic
    fun getMediaType(filename: String?): MediaType? =
        (getMimeType(filename) ?: "application/octet-stream").toMediaTypeOrNull()
}
