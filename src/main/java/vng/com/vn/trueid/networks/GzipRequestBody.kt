/*
 * Wraps a request body so it is gzip-compressed while it is written, keeping the original media
 * type.
 */
package vng.com.vn.trueid.networks

import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

internal class GzipRequestBody(private val body: RequestBody) : RequestBody() {

    override fun contentLength(): Long {
        // The compressed size is unknown until the body is written, so -1 makes OkHttp send it
        // chunked.
        return -1 // Streaming
    }

    override fun contentType(): MediaType? {
        return body.contentType()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val gzipSink = GzipSink(sink).buffer()
        body.writeTo(gzipSink)
        // Closing writes the gzip trailer into the sink.
        gzipSink.close()
    }
}
