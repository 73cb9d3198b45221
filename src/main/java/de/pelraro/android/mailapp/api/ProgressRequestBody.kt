/*
 * Wraps a request body so that each chunk OkHttp writes through it is counted and reported to a
 * ProgressListener as a percentage.
 */
package de.pelraro.android.mailapp.api

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/** Sends the wrapped body and reports the share of it written so far. */
class ProgressRequestBody(private val body: RequestBody, private val listener: ProgressListener) : RequestBody() {
    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var written = 0L
        val counting = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                // The share is reported after each write, e.g. 250 of 1000 bytes gives 25; an
                // unknown length (-1) or an empty body reports nothing.
                if (total > 0) listener.onProgress((written * 100 / total).toInt())
            }
        }.buffer()
        body.writeTo(counting)
        // The buffer on top of the counting sink can still hold bytes; flushing pushes them
        // through so they are counted and reach the real sink.
        counting.flush()
    }
}
