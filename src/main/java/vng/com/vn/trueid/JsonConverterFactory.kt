package vng.com.vn.trueid

import java.lang.reflect.Type
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit

/** The converter factory of TrueIdApi's client: answers are read into a JSONObject by JsonResponseConverter. */
internal class JsonConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
        if (type == JSONObject::class.java) JsonResponseConverter<JSONObject>() else null
}
