/*
 * A shared zero-argument function object whose invocation does nothing.
 */
package vn.ai.trueid.sdk

object NoOpAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
