package vng.com.vn.trueid

import okhttp3.OkHttpClient

/** The one OkHttp client of the FaceTec key and session-token calls, made on first use. */
internal object HttpClientHolder {
    var client: OkHttpClient? = null
}
