/*
 * Bundles one liveness outcome as raw images, a successful response or an error, each defaulting
 * to null.
 */
package vn.ai.trueid.sdk

import vn.ai.trueid.sdk.presentation.domain.model.LivenessResponse

data class LivenessCameraXResultDomain(
    val rawImage: List<String>? = null,
    val successLivenessResponse: LivenessResponse? = null,
    val error: LivenessCameraXErrorDomain? = null
)
