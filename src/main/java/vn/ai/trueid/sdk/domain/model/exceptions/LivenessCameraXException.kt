/*
 * Gives the camera liveness failures a closed set of data classes under one sealed base, so a when
 * over the base can be exhaustive. Except StartCameraException, every subtype defaults its message
 * to the name of an ErrorsTypes constant, so callers can recover the failure kind from the message
 * string.
 */
package vn.ai.trueid.sdk.domain.model.exceptions

internal sealed class LivenessCameraXException() : Exception() {
    /**
     * Both message and cause lack defaults, so whoever throws this must supply the underlying
     * error explicitly.
     */
    internal data class StartCameraException(
        override val message: String?, override val cause: Throwable?
    ) : LivenessCameraXException()


    internal data class ContextSwitchException(override val message: String? = ErrorsTypes.CONTEXT_SWITCHED.name) : LivenessCameraXException()

    internal data class UserRunEmulatorException(override val message: String? = ErrorsTypes.EMULATOR.name) : LivenessCameraXException()

    internal data class NetworkErrorException(override val message: String? = ErrorsTypes.NETWORK_ERROR.name) : LivenessCameraXException()
    internal data class UserCanceledException(override val message: String? = ErrorsTypes.USER_CANCELED.name) : LivenessCameraXException()

    internal data class PermissionDenied(override val message: String? = ErrorsTypes.PERMISSION_DENIED.name) : LivenessCameraXException()

    internal data class PermissionUnknown(override val message: String? = ErrorsTypes.PERMISSION_UNKNOWN.name) :
        LivenessCameraXException()

    internal data class MaxLimitTryAgain(override val message: String? = ErrorsTypes.MAX_RETRY.name) : LivenessCameraXException()
    internal data class TimeOutFace(override val message: String? = ErrorsTypes.TIME_OUT.name) : LivenessCameraXException()
}
