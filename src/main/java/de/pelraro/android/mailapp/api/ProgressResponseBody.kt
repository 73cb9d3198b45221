/*
 * Wraps a response body so that each read from it is counted and reported to a ProgressListener as
 * a percentage.
 */
package de.pelraro.android.mailapp.api

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/** Hands on the wrapped body and reports the share of it read so far. */
class ProgressResponseBody(private val body: ResponseBody, private val listener: ProgressListener) : ResponseBody() {
    /**
     * Built once on first use, so every caller of source() reads the same counting stream and the
     * count never starts over.
     */
    private val source: BufferedSource by lazy {
        object : ForwardingSource(body.source()) {
            var read = 0L
            override fun read(sink: Buffer, byteCount: Long): Long {
                val n = super.read(sink, byteCount)
                if (n > 0) read += n
                val total = contentLength()
                // The share is reported on each read, e.g. 300 of 1200 bytes gives 25, and again
                // at the end, where n is -1 and the count stays the same. An unknown length
                // reports nothing.
                if (total > 0) listener.onProgress((read * 100 / total).toInt())
                return n
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun source(): BufferedSource = source
}
