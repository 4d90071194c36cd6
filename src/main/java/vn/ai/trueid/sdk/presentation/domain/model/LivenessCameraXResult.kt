package vn.ai.trueid.sdk.presentation.domain.model

import vn.ai.trueid.sdk.LivenessCameraXErrorDomain
import vn.ai.trueid.sdk.LivenessCameraXResultDomain

/**
 * What the host's callback receives: the result and error of the domain layer.
 */
typealias LivenessCameraXResult = LivenessCameraXResultDomain

typealias LivenessCameraXError = LivenessCameraXErrorDomain
