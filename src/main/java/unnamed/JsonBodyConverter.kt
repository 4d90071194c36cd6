/*
 * Turns a Retrofit response body into a JSONObject by reading its text line by line, closing the
 * reader and the body, then parsing the joined string.
 */
package unnamed

import java.io.BufferedReader
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter

class JsonBodyConverter<T> : Converter<ResponseBody, Any> {
    override fun convert(body: ResponseBody): Any {
        val reader = BufferedReader(body.charStream())
        val sb = StringBuilder()
        var line: String?
        // The final null returned by readLine() is appended as well
        do {
            // readLine drops the line breaks, so lines are joined with nothing between them.
            line = reader.readLine()
            sb.append(line)
        } while (line != null)
        reader.close()
        body.close()
        return JSONObject(sb.toString())
    }
}
