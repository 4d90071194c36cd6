/*
 * Holds the app-wide liveness result listener, which does nothing until it is replaced.
 */
package vn.ai.trueid.sdk

object ResultCallbacks {
    var resultListener: ((LivenessCameraXResultDomain) -> Unit) = {}
}
