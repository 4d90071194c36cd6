/*
 * Each invocation cancels the job held in the shared reference and starts a new one that runs
 * block after delayMillis. Calls that arrive within the delay therefore keep restarting the wait.
 */
package vn.ai.trueid.sdk

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RestartableLaunch(
    private val jobRef: Ref.ObjectRef<Job?>,
    private val scope: CoroutineScope,
    private val delayMillis: Long,
    private val block: SuspendAction
) : () -> Unit {
    override fun invoke() {
        jobRef.element?.cancel()
        jobRef.element = scope.launch {
            delay(delayMillis)
            block()
        }
    }
}
