package vn.ai.trueid.sdk

import android.view.View
import vn.ai.trueid.sdk.presentation.domain.configs.ConfigEndPoint
import vn.ai.trueid.sdk.presentation.domain.model.Constants
import vn.ai.trueid.sdk.presentation.domain.model.LivenessResponse

// Sends the first two face images for liveness checking. When an OAuth endpoint is configured,
// an access token is requested first and sent as the Authorization header.
suspend fun LivenessViewModel.checkLiveness(endPoint: ConfigEndPoint, pathImages: List<String>) {
    binding?.overlayView?.apply {
        text = resourceProvider.getString(R.string.liveness_camerax_loading)
        visible = true
        invalidate()
    }
    binding?.rootView?.visibility = View.GONE
    val header: MutableMap<String, Any> = mutableMapOf()
    if (Constants.HEADER.isNotEmpty()) header += Constants.HEADER

    // An empty token endpoint skips the token request, so liveness is posted with only ClientID
    // and the configured headers.
    if (endPoint.oauthAccessToken.toString().isEmpty()) {
        val body = buildFaceImagesMap(pathImages)
        val authHeaders = mutableMapOf<String, Any>("ClientID" to Constants.CLIENT_ID)
        if (Constants.HEADER.isNotEmpty()) authHeaders += Constants.HEADER
        val response = apiService.fetchLiveness(
            endPoint.requestLiveness.toString(),
            authHeaders,
            body
        )
        handleLivenessResult(response)
        if (response is SdkResult.Error) {
            response.exception?.let { scheduleErrorMessage(it) }
        }
        return
    }

    // Credentials are sent under both key styles, together with the client_credentials grant.
    val accessTokenBody = mapOf(
        "appId" to Constants.CLIENT_ID,
        "appSecret" to Constants.CLIENT_SECRET,
        "client_id" to Constants.CLIENT_ID,
        "client_secret" to Constants.CLIENT_SECRET,
        "grant_type" to "client_credentials"
    )
    val accData = apiService.fetchAccessToken(
        endPoint.oauthAccessToken.toString(),
        header,
        accessTokenBody
    )
    if (accData is SdkResult.Success) {
        val token = accData.data
        val faceImagesPayload = buildFaceImagesMap(pathImages)
        // The header value is the token type, a space, then the token, for example "Bearer abc".
        val authHeaders = mutableMapOf<String, Any>(
            "Authorization" to token.tokenType + " " + token.accessToken,
            "ClientID" to Constants.CLIENT_ID
        )
        // Configured headers go in last, so a HEADER entry with the same key replaces
        // Authorization or ClientID.
        if (Constants.HEADER.isNotEmpty()) authHeaders += Constants.HEADER
        val response = apiService.fetchLiveness(
            endPoint.requestLiveness.toString(),
            authHeaders,
            faceImagesPayload
        )
        handleLivenessResult(response)
        if (response is SdkResult.Error) {
            response.exception?.let { scheduleErrorMessage(it) }
        }
    } else if (accData is SdkResult.Error) {
        accData.exception?.let { scheduleErrorMessage(it) }
    }
}

// Builds the request body from the first two images, merging any extra configured body entries;
// configured face images are kept in front of the new ones.
private fun buildFaceImagesMap(pathImages: List<String>): MutableMap<String, Any> {
    val faceImages = mutableListOf<String>()
    // Only indices 0 and 1 are kept. One image gives a one-item list, and none gives an empty
    // list.
    pathImages.forEachIndexed { index, _ ->
        if (index < 2) faceImages.add(pathImages[index])
    }
    var body: Map<String, Any> = mapOf("faceImages" to faceImages)
    if (!Constants.BODY.isNullOrEmpty()) {
        if (Constants.BODY!!.containsKey("faceImages")) {
            // A configured faceImages value must be a List, or this cast throws.
            val existingImages = Constants.BODY!!["faceImages"] as List<*>
            val listAll = existingImages.toMutableList()
            listAll.addAll(faceImages)
            // Constants.BODY is left as configured, so each later call starts from its own images.
            body = mapOf("faceImages" to listAll)
        }
        // BODY entries go in first and the local faceImages entry replaces theirs, so the merged
        // list is the one sent.
        body = Constants.BODY!! + body
    }
    val payload = mutableMapOf<String, Any>()
    payload += body
    return payload
}

private fun LivenessViewModel.handleLivenessResult(response: SdkResult<*>) {
    // Errors are ignored here and reported by the caller.
    if (response !is SdkResult.Success) return
    val responseData = response.data as LivenessResponse
    when (responseData.result) {
        1 -> {
            hideLoading()
            hideOverlay()
            this@handleLivenessResult.responseData.value = responseData
        }
        else -> {
            hideLoading()
            // Result 0 gives "livenessFailed0" and -3 gives "livenessFailed3". Any other value
            // leaves "livenessFailed".
            var messageError = "livenessFailed"
            when (responseData.result) {
                0 -> messageError += "0"
                -1 -> messageError += "1"
                -2 -> messageError += "2"
                -3 -> messageError += "3"
                -4 -> messageError += "4"
                -5 -> messageError += "5"
            }
            // Each failed check uses one retry. limitTryAgain must be set by now.
            limitTryAgain = limitTryAgain!! - 1
            errorMessage.value = messageError
        }
    }
}
