package vn.ai.trueid.sdk

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * HTTP client builder for devices below API 29: the same time-outs, without the User-Agent
 * interceptor.
 */
object LegacyClientBuilder {
    fun create(): OkHttpClient.Builder =
        OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
}
