/*
 * Wraps another RequestBody and gzips its bytes as they are written, keeping the delegate's
 * content type.
 */
package vn.ai.trueid.ekyc.networks

import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

internal class GzipRequestBody(private val delegate: RequestBody) : RequestBody() {
    override fun contentType(): MediaType? {
        return delegate.contentType()
    }

    override fun contentLength(): Long {
        // -1 makes OkHttp send the body chunked instead of with a Content-Length header.
        return -1 // We don't know the compressed length in advance!
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val gzipSink: BufferedSink = GzipSink(sink).buffer()
        delegate.writeTo(gzipSink)
        // Closing writes the gzip trailer; without it the receiver gets a truncated stream.
        gzipSink.close()
    }
}
