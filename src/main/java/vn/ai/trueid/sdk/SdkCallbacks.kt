/*
 * Process-wide mutable hooks for results, errors and release, each starting as an empty lambda.
 */
package vn.ai.trueid.sdk

object SdkCallbacks {
    var resultCallback: (PhotoResultDomain) -> Unit = {}
    var errorCallback: (Exception) -> Unit = {}
    var releaseCallback: () -> Unit = {}
}
