/*
 * Wraps an Executor so that once cancelled is set, new commands are dropped and already-queued
 * ones are skipped when they come to run.
 */
package vng.com.vn.trueid

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class GuardedExecutor(
    @JvmField val delegate: Executor,
) : Executor {

    @JvmField
    val cancelled = AtomicBoolean()

    override fun execute(command: Runnable) {
        if (cancelled.get()) return

        delegate.execute {
            if (!cancelled.get()) {
                command.run()
            }
        }
    }
}
