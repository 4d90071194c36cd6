package example

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.view.View
import chip.RealIsoDep
import chip.RealTagTechnology
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNfcAdapter
import vn.ai.trueid.ekyc.AuthenHost
import vn.ai.trueid.ekyc.AuthenticationID
import vn.ai.trueid.ekyc.activity.TrueIDActivity
import vn.ai.trueid.sdk.FakeCamera
import vn.ai.trueid.sdk.LivenessRun

/**
 * Runs HostActivity under Robolectric against the stand-in server (README: "Example"). Android and
 * the person in front of the camera are played by the tests' LivenessRun and FakeCamera.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FakeCamera.ShadowProviderCompanion::class, FakeCamera.ShadowProvider::class, FakeCamera.ShadowImageAnalysis::class,
    FakeCamera.ShadowImageCapture::class, RealIsoDep::class, RealTagTechnology::class])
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

    /** AuthenticationID: the person taps their ID card (IcaoChip) on the phone, then faces the camera. */
    @Test
    fun authenticationId() {
        val run = LivenessRun()
        try {
            val app = RuntimeEnvironment.getApplication()
            ShadowNfcAdapter.setNfcHardwareExists(true)
            shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
            shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
            val host = Robolectric.buildActivity(HostActivity::class.java,
                Intent().putExtra("domain", run.server.baseUrl()).putExtra("sdk", "authen")).setup().get()
            val screen = Robolectric.buildActivity(TrueIDActivity::class.java, shadowOf(host).nextStartedActivity).setup()
            run.idle()
            screen.get().findViewById<View>(vn.ai.trueid.ekyc.R.id.btnStart).performClick()
            run.idle()
            AuthenHost.tap(screen, AuthenHost.card())
            run.waitFor("the enrolment") { shadowOf(host).peekNextStartedActivity() != null }
            run.launch(host)
            run.passSteps()
            run.advance(700)
        } finally {
            AuthenticationID.selfStop()
            run.stop()
        }
    }
}
