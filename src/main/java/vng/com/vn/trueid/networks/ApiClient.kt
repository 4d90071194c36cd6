/*
 * Sends JSON POST requests through Retrofit and OkHttp and reports each outcome to a
 * ResponseListener. The companion builds the OkHttp client with 90-second timeouts, a custom TLS
 * socket factory, optional certificate pinning and a gzip interceptor. The constructor wraps that
 * client in a Retrofit instance for one base domain. postJson serialises the parameter map, posts
 * it to a full URL and maps failures and non-200 status codes to TrueError values.
 */
package vng.com.vn.trueid.networks

import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url
import vng.com.vn.trueid.TlsSocketFactory
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.utils.Helpers

class ApiClient(domain: String, converter: Converter.Factory) {

    companion object ClientFactory {
        /**
         * Returns the builder rather than a built client so callers can add settings; the default
         * empty domain skips pinning.
         */
        fun buildClient(domain: String = ""): OkHttpClient.Builder {

            var newOkHttpClientBuilder = OkHttpClient.Builder()
                    .connectTimeout(90, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .writeTimeout(90, TimeUnit.SECONDS)
            // If the TLS factory cannot be created, the exception is only printed and the builder
            // keeps OkHttp's default socket factory.
            try {
                val factory = TlsSocketFactory()
                newOkHttpClientBuilder.sslSocketFactory(factory, factory.trustManager)
            } catch (e: KeyManagementException) {
                e.printStackTrace()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            } catch (e: KeyStoreException) {
                e.printStackTrace()
            }

            // Pin the certificate only for HTTPS endpoints of the service host
            if (domain.isNotEmpty() && domain.contains("https://") && domain.contains("service.example")) {
                val pin = Helpers.getSSLCertificatePining("release")
                // An empty pin leaves the client unpinned instead of adding an unusable pin.
                if (pin.isNotEmpty()) {
                    val certificatePinner = CertificatePinner.Builder()
                            .add(domain.replace("https://", ""), pin)
                            .build()
                    newOkHttpClientBuilder.certificatePinner(certificatePinner)
                }
            }
            // As an application interceptor it sees the headers from postJson's header map, so it
            // can compress the body before it is sent.
            newOkHttpClientBuilder.addInterceptor(GzipInterceptor())
            return newOkHttpClientBuilder
        }
    }

    val retrofit: Retrofit

    init {
        retrofit = Retrofit.Builder()
                .baseUrl("$domain/")
                .addConverterFactory(converter)
                .client(ClientFactory.buildClient(domain).build())
                // Answers reach the listeners on the main thread, as Retrofit delivers them on
                // Android, on any host
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
    }

    interface PostService {
        @POST
        fun postRequest(
                @Url url: String,
                @HeaderMap headers: Map<String, String>,
                @Body params: RequestBody
        ): Call<JSONObject>
    }

    /**
     * Overwritten by each postJson call and read when a debug error is reported, so it holds the
     * URL of the most recent call at that moment.
     */
    var lastUrl = ""
    fun postJson(fullURL: String, headers: Map<String, String>, params: Map<String, Any>,
                 listener: ApiClient.ResponseListener) {

        val apiService = retrofit.create(PostService::class.java)
        Helpers.logDebug("post url:", fullURL)
        Helpers.logDebug("headers:", headers)
        Helpers.logDebug("params:", "$params")
        var json = JSONObject(params)
        var reqBody: RequestBody = RequestBody.create("application/json".toMediaTypeOrNull(), json.toString())
        // With Content-Type application/x-protobuf, the same JSON text is sent as bytes under that
        // media type and the interceptor gzips it; any other value keeps application/json.
        if(headers.containsKey("Content-Type")) {
            var contentType = headers["Content-Type"]
            if(!contentType.isNullOrEmpty() && contentType == "application/x-protobuf") {
                reqBody = RequestBody.create("application/x-protobuf".toMediaTypeOrNull(), json.toString().toByteArray())

            }
        }
        lastUrl = fullURL
        // enqueue runs the request off the calling thread, and callbacks return through the
        // main-looper executor set in init.
        apiService.postRequest(fullURL, headers, reqBody)
                .enqueue(object : Callback<JSONObject> {
                    override fun onFailure(call: Call<JSONObject?>, t: Throwable) {
                        val listener = listener
                        t.printStackTrace()
                        if (listener != null) {
                            val ms = t.message ?: t.toString()
                            // Classified by substring: "Unable to resolve host ..." contains
                            // "host" and becomes TrueError.networkError, while an unmatched
                            // message is passed on with code -1.
                            if (ms.contains("trueid") || ms.contains("host") || ms.contains("network") || ms.contains("connect") || ms.contains("java.lang.String cannot")) {
                                listener.onError(TrueError.networkError)
                            } else {
                                listener.onError(TrueError(-1, ms))
                            }
                        }
                    }

                    override fun onResponse(call: Call<JSONObject?>, response: Response<JSONObject?>) {
                        val listener = listener
                        if (listener != null) {
                            // Only status 200 counts as success; 201 or 204, for example, reach
                            // onError as networkError.
                            if (response.code() == 200) {
                                Helpers.logDebug("request success")
                                listener.onSuccess(response.body() as JSONObject)
                            } else {
                                if (response.code() >= 400) {
                                    // In debug builds a 4xx or 5xx answer reports its real status
                                    // and URL, such as TrueError(404, lastUrl); otherwise callers
                                    // see only networkError.
                                    if (Helpers.isDebug) {
                                        listener.onError(TrueError(response.code(), lastUrl))

                                    } else {
                                        listener.onError(TrueError.networkError)
                                    }
                                } else {
                                    listener.onError(TrueError.networkError)
                                }
                                Helpers.logError(response.toString())
                            }

                        }
                    }
                })
    }

    interface ResponseListener {
        /**
         * Called with the response body when the request succeeds
         */
        fun onSuccess(json: JSONObject)

        /**
         * Called with a TrueError when the request fails
         */
        fun onError(error: TrueError)
    }

    internal class GzipInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            val originalRequest = chain.request()
            // Requests with no body, or with a Content-Encoding already set, pass through
            // untouched, so a body is never compressed twice.
            if (originalRequest.body == null || originalRequest.header("Content-Encoding") != null) {
                return chain.proceed(originalRequest)
            }
            if(originalRequest.header("Content-Type") == "application/x-protobuf") {
                val compressedRequest = originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(originalRequest.method, GzipRequestBody(originalRequest.body!!))
                    .build()
                return chain.proceed(compressedRequest)

            } else {
                return chain.proceed(originalRequest)
            }

        }
    }

}
