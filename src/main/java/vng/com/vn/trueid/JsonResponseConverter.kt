/*
 * Retrofit converter that reads the whole body line by line, joins the lines without separators,
 * closes the reader and body, then parses the text as a JSONObject, which throws JSONException on
 * invalid text.
 */
package vng.com.vn.trueid

import java.io.BufferedReader
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter

class JsonResponseConverter<T : JSONObject> : Converter<ResponseBody, JSONObject> {

    override fun convert(value: ResponseBody): JSONObject {
        val reader = BufferedReader(value.charStream())
        var result = StringBuilder()
        var line: String?
        do {
            line = reader.readLine()
            if (line != null) result.append(line)
        } while (line != null)
        reader.close();
        value.close();
        return JSONObject(result.toString())
    }
}
