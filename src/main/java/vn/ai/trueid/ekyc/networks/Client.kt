/*
 * Sends JSON maps as POST requests through Retrofit and reports each outcome to a
 * ResponseListener. The companion's createBuilder supplies the OkHttp client: 180 second timeouts,
 * an SSL socket factory from TlsSocketFactory, and GzipRequestInterceptor. sendPost serialises the
 * map and relabels the body as application/x-protobuf when the caller's headers carry that exact
 * Content-Type; the interceptor then gzips it on the way out. sendPost stores its URL in lastUrl
 * before enqueueing, and the response callback reads that field when the status is 400 or above.
 */
package vn.ai.trueid.ekyc.networks

import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url
import unnamed.TlsSocketFactory
import vn.ai.trueid.ekyc.models.EkycError
import vn.ai.trueid.ekyc.utils.Helpers

class Client(domain: String, converter: Converter.Factory) {
    /**
     * Empty until the first sendPost; the callback reads it when it runs, not at the moment of the
     * call.
     */
    private var lastUrl: String = ""
    /**
     * Each enqueued call ends in one of these: onSuccess only for status 200, onError for failures
     * and every other status.
     */
    interface ResponseListener {
        fun onSuccess(json: JSONObject)
        fun onError(error: EkycError)
    }

    companion object HttpClientFactory {
        fun createBuilder(domain: String = ""): OkHttpClient.Builder {
            // If building the TLS factory throws one of the three caught exceptions, the stack
            // trace is printed and the builder keeps OkHttp's default SSL setup.
            val builder = OkHttpClient.Builder().connectTimeout(180, TimeUnit.SECONDS).readTimeout(180, TimeUnit.SECONDS).writeTimeout(180, TimeUnit.SECONDS)
            try {
                val socketFactory = TlsSocketFactory()
                builder.sslSocketFactory(socketFactory, socketFactory.getDefaultTrustManager())
            } catch (e: KeyManagementException) {
                e.printStackTrace()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            } catch (e: KeyStoreException) {
                e.printStackTrace()
            }
            // Added as an application interceptor, so it sees the headers the caller put in the
            // HeaderMap.
            builder.addInterceptor(GzipRequestInterceptor())
            return builder
        }
    }

    class GzipRequestInterceptor: Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            val originalRequest: Request = chain.request()
            // A request that already declares a Content-Encoding is left alone, so a body is never
            // compressed twice.
            if (originalRequest.body == null || originalRequest.header("Content-Encoding") != null) {
                return chain.proceed(originalRequest)
            }
            // The match is exact: "application/x-protobuf; charset=utf-8" or any other type goes
            // out uncompressed.
            if(originalRequest.header("Content-Type") == "application/x-protobuf") {
                val compressedRequest: Request = originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(originalRequest.method, GzipRequestBody(originalRequest.body!!))
                    .build()
                return chain.proceed(compressedRequest)
            }else{
                return chain.proceed(originalRequest)
            }
        }
    }

    interface API {
        @GET
        operator fun get(@Url url: String, @HeaderMap headers: Map<String, String>): Call<JSONObject>

        @POST
        fun post(@Url url: String, @HeaderMap headers: Map<String, String>, @Body params: RequestBody): Call<JSONObject>

        @Multipart
        @POST()
        fun postFile(@Url url: String, @HeaderMap headers: Map<String, String>, @Part("request_id") id: RequestBody, @Part file: MultipartBody.Part): Call<JSONObject>
    }

    /**
     * The trailing slash is added because Retrofit rejects a base URL that does not end in one.
     */
    private val retrofit: Retrofit = Retrofit.Builder().baseUrl("$domain/")
        .addConverterFactory(converter).client(createBuilder().build()).build()

    fun sendPost(fullURL: String, headers: Map<String, String>, params: Map<String, Any>, listener: ResponseListener) {
        // A new API proxy is created on each call.
        val api: API = retrofit.create(API::class.java)
        Helpers.logDebug("post url:", fullURL)
        Helpers.logDebug("headers:", headers)
        Helpers.logDebug("params:", params.toString())
        val jsonBody = JSONObject(params)
        var body: RequestBody = jsonBody.toString().toRequestBody("application/json".toMediaTypeOrNull())
        // For headers {"Content-Type": "application/x-protobuf"} and params {"a":1}, the body is
        // the bytes of {"a":1} typed application/x-protobuf, which the interceptor then gzips.
        if(headers.containsKey("Content-Type") && !headers["Content-Type"].isNullOrEmpty() && headers["Content-Type"] == "application/x-protobuf"){
            body = jsonBody.toString().toByteArray().toRequestBody("application/x-protobuf".toMediaTypeOrNull())
        }
        lastUrl = fullURL
        val responseCall: Call<JSONObject> = api.post(fullURL, headers, body)
        responseCall.enqueue(object: Callback<JSONObject?> {
            override fun onFailure(call: Call<JSONObject?>, t: Throwable) {
                t.printStackTrace()
                listener?.apply {
                    val message: String = t.message ?: t.toString()
                    // Matching is case-sensitive on the message: "Failed to connect" gives
                    // NetworkError, while "timeout" gives EkycError(-1, "timeout").
                    if(message.contains("trueid") || message.contains("host") || message.contains("network") || message.contains("connect") || message.contains("java.lang.String cannot")){
                        onError(EkycError.NetworkError)
                    }else{
                        onError(EkycError(-1, message))
                    }
                }
            }

            override fun onResponse(call:Call<JSONObject?>, response: Response<JSONObject?>) {
                listener?.run {
                    // Only 200 counts as success; 204 gives NetworkError and 404 gives
                    // EkycError(404, lastUrl), and the error is reported before the response line
                    // is logged.
                    if(response.code() == 200){
                        Helpers.logDebug("request success")
                        onSuccess(response.body() as JSONObject)
                    }else{
                        if(response.code() >= 400){
                            onError(EkycError(response.code(), lastUrl))
                        }else{
                            onError(EkycError.NetworkError)
                        }
                        val errMsg: String = response.toString()
                        Helpers.logError(errMsg)
                    }
                }
            }
        })
    }
}
