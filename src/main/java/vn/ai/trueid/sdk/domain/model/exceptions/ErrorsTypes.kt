/*
 * Failure kinds; each constant's name doubles as a default exception message.
 */
package vn.ai.trueid.sdk.domain.model.exceptions

enum class ErrorsTypes {
    CONTEXT_SWITCHED, USER_CANCELED, PERMISSION_DENIED, PERMISSION_UNKNOWN, MAX_RETRY, TIME_OUT, EMULATOR, NETWORK_ERROR
}
