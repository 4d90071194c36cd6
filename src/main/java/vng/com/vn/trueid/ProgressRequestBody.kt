/*
 * Wraps an OkHttp RequestBody so an upload reports its progress. writeTo streams the wrapped body
 * through a counting OutputStream that forwards every byte to the real sink. After each write it
 * calls the listener with the running byte count and the wrapped body's contentLength, while type
 * and length are delegated unchanged.
 */
package vng.com.vn.trueid

import java.io.OutputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.buffer
import okio.sink

class ProgressRequestBody(
    private val requestBody: RequestBody,
    private val listener: ProgressListener
) : RequestBody() {

    override fun contentType(): MediaType? = requestBody.contentType()

    override fun contentLength(): Long = requestBody.contentLength()

    override fun writeTo(sink: BufferedSink) {
        // A new counter is made on every writeTo, so a retried request restarts its count at zero.
        // The total is passed on as given, including OkHttp's -1 for an unknown length.
        val countingSink = CountingOutputStream(sink.outputStream(), requestBody.contentLength())
        val bufferedSink = countingSink.sink().buffer()
        requestBody.writeTo(bufferedSink)
        // Without this flush, bytes still held in the okio buffer would neither reach the sink nor
        // be counted when writeTo returns.
        bufferedSink.flush()
    }

    interface ProgressListener {
        fun onProgress(written: Long, total: Long)
    }

    inner class CountingOutputStream(
        private val delegate: OutputStream,
        private val totalLength: Long
    ) : OutputStream() {

        private var bytesWritten: Long = 0

        override fun write(b: Int) {
            delegate.write(b)
            bytesWritten++
            listener.onProgress(bytesWritten, totalLength)
        }

        override fun write(b: ByteArray, off: Int, len: Int) {
            delegate.write(b, off, len)
            // Both branches add len whenever off plus len fits within b, which is the usual
            // OutputStream contract.
            bytesWritten += if (len < b.size) len.toLong() else b.size.toLong()
            listener.onProgress(bytesWritten, totalLength)
        }
    }
}
