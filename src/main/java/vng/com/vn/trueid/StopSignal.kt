package vng.com.vn.trueid

import java.util.concurrent.atomic.AtomicBoolean

/** Set once face detection has been stopped. */
object StopSignal {
    val stopped = AtomicBoolean(false)
}
