/*
 * Counts down the given milliseconds in 500 ms ticks and ignores each tick. When the countdown
 * finishes, it calls the fragment's scheduleTimeout from a newly created scope on the IO
 * dispatcher.
 */
package vn.ai.trueid.sdk

import android.os.CountDownTimer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import vn.ai.trueid.sdk.presentation.presentation.fragment.CameraXFragment

class FragmentCountdownTimer(
    private val fragment: CameraXFragment,
    millis: Long
) : CountDownTimer(millis, countDownInterval) {
    override fun onFinish() {
        CoroutineScope(Dispatchers.IO).launch {
            fragment.scheduleTimeout()
        }
    }


    override fun onTick(millisUntilFinished: Long) {


    }

    companion object {
        const val countDownInterval: Long = 500L;
    }
}
