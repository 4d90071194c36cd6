package example

import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import vn.ai.trueid.sdk.FakeCamera
import vn.ai.trueid.sdk.LivenessRun

/**
 * Runs HostActivity under Robolectric against the stand-in server (README: "Example"). Android and
 * the person in front of the camera are played by the tests' LivenessRun and FakeCamera.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FakeCamera.ShadowProviderCompanion::class, FakeCamera.ShadowProvider::class, FakeCamera.ShadowImageAnalysis::class, FakeCamera.ShadowImageCapture::class])
class ExampleRun {
    @Test
    fun run() {
        val run = LivenessRun()
        try {
            val host = Robolectric.buildActivity(HostActivity::class.java, Intent().putExtra("domain", run.server.baseUrl())).setup().get()
            run.launch(host)
            run.passSteps()
            run.advance(700)
        } finally {
            run.stop()
        }
    }
}
