package de.pelraro.android.mailapp.utilities

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Local files behind picked Uris. */
object FileUtils {

    /**
     * The file system path behind uri: the path of a file:// Uri, or the DATA column a content
     * provider reports; null when there is none.
     */
    @JvmStatic
    fun getPath(context: Context?, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return uri.path
        }
        if (context == null || ContentResolver.SCHEME_CONTENT != uri.scheme) {
            return null
        }
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Copies the content behind uri into file, replacing what file held. */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFileStream(file: File, uri: Uri, context: Context?) {
        val input = context?.contentResolver?.openInputStream(uri) ?: throw IOException("Cannot open $uri")
        input.use { source ->
            FileOutputStream(file).use { target -> source.copyTo(target) }
        }
    }
}
