package vn.ai.trueid.sdk.presentation.domain.model

import com.google.gson.annotations.SerializedName

/**
 * The token endpoint's answer to the client_credentials grant, under the OAuth 2 field names.
 */
data class AccessTokenData(
    @SerializedName("token_type") val tokenType: String? = null,
    @SerializedName("access_token") val accessToken: String? = null
)
