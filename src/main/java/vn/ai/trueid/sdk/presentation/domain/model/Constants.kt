package vn.ai.trueid.sdk.presentation.domain.model

/**
 * Settings shared by the screens and the network layer of one liveness run. CameraXFragment fills
 * them from the intent extras, and the requests read them back.
 */
class Constants {
    companion object {
        const val LIMIT_TRY_AGAIN: Int = 3

        var BASE_URL: String? = null
        var CLIENT_ID: String = ""
        var CLIENT_SECRET: String = ""
        var BODY: Map<String, Any>? = null
        var HEADER: Map<String, Any> = emptyMap()
        var LANGUAGES_TYPE: String = "en"

        // Used when the host set no endpoints: an empty token URL skips the token request.
        var oauthAccessToken: String? = ""
        var livenessEndpoint: String? = ""

        private var debug = false

        fun isDebug(): Boolean = debug

        fun setDebug(debug: Boolean) {
            this.debug = debug
        }
    }
}
