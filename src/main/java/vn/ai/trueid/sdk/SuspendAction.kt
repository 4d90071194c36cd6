package vn.ai.trueid.sdk

/**
 * A block run later inside a coroutine.
 */
typealias SuspendAction = suspend () -> Unit
