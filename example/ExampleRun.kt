/*
 * Five Robolectric tests each build HostActivity with the server's base URL as the "domain" extra
 * and choose the SDK through the "sdk" extra (none for liveness). They then follow the activity
 * that HostActivity starts and drive its screens through the helpers of LivenessRun,
 * TrueIDCardFlowTest and FlowTestBase. Each test starts its own server and stops it in a finally
 * block, so a failing step still releases it. The two liveness tests install the FakeCamera and
 * chip shadows through @Config.
 */
package example

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.view.View
import chip.RealIsoDep
import chip.RealTagTechnology
import com.dalvovo.ekycvideouploading.FlowTestBase
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNfcAdapter
import server.StubServer
import vn.ai.trueid.ekyc.AuthenHost
import vn.ai.trueid.ekyc.AuthenticationID
import vn.ai.trueid.ekyc.activity.TrueIDActivity
import vn.ai.trueid.sdk.FakeCamera
import vn.ai.trueid.sdk.LivenessRun
import vng.com.vn.trueid.BackSideFragment
import vng.com.vn.trueid.TrueIDCardFlowTest
import vng.com.vn.trueid.addBackCamera

/**
 * Runs HostActivity under Robolectric against the stand-in server (README: "Example"). Android and
 * the person in front of the camera are played by the tests' LivenessRun and FakeCamera, TrueIDCardFlowTest's
 * helpers and the video tests' FlowTestBase.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    @Config(shadows = [FakeCamera.ShadowProviderCompanion::class, FakeCamera.ShadowProvider::class, FakeCamera.ShadowImageAnalysis::class,
        FakeCamera.ShadowImageCapture::class, RealIsoDep::class, RealTagTechnology::class])
    /**
     * With no "sdk" extra, HostActivity's onCreate takes its else branch and starts the liveness
     * SDK.
     */
    fun run() {
        val run = LivenessRun()
        try {
            // setup() runs the activity's create, start and resume, so the SDK has already been
            // started when the activity is returned.
            val host = Robolectric.buildActivity(HostActivity::class.java, Intent().putExtra("domain", run.server.baseUrl())).setup().get()
            run.launch(host)
            run.passSteps()
            run.advance(700)
        } finally {
            // Runs even when a step above throws, so the LivenessRun is stopped in every case.
            run.stop()
        }
    }

    /** AuthenticationID: the person taps their ID card (IcaoChip) on the phone, then faces the camera. */
    @Test
    @Config(shadows = [FakeCamera.ShadowProviderCompanion::class, FakeCamera.ShadowProvider::class, FakeCamera.ShadowImageAnalysis::class,
        FakeCamera.ShadowImageCapture::class, RealIsoDep::class, RealTagTechnology::class])
    fun authenticationId() {
        val run = LivenessRun()
        try {
            val app = RuntimeEnvironment.getApplication()
            // The NFC hardware, the system feature and an enabled adapter are all set before
            // HostActivity starts, so the enrolment screen finds NFC available.
            ShadowNfcAdapter.setNfcHardwareExists(true)
            shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
            shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
            val host = Robolectric.buildActivity(HostActivity::class.java,
                Intent().putExtra("domain", run.server.baseUrl()).putExtra("sdk", "authen")).setup().get()
            // Takes the activity that HostActivity started during its own setup and builds it from
            // that same intent.
            val screen = Robolectric.buildActivity(TrueIDActivity::class.java, shadowOf(host).nextStartedActivity).setup()
            run.idle()
            screen.get().findViewById<View>(vn.ai.trueid.ekyc.R.id.btnStart).performClick()
            run.idle()
            AuthenHost.tap(screen, AuthenHost.card())
            // HostActivity starts authentication only after an enrolment result with code 1, so a
            // queued activity start means the enrolment succeeded.
            run.waitFor("the enrolment") { shadowOf(host).peekNextStartedActivity() != null }
            run.launch(host)
            run.passSteps()
            run.advance(700)
        } finally {
            // Cleanup runs in the finally block, before the run is stopped.
            AuthenticationID.selfStop()
            run.stop()
        }
    }

    /** TrueID: the person photographs the front of their ID card (its QR code), then the back, and confirms the fields read. */
    @Test
    fun trueId() {
        val server = StubServer.start(0)
        try {
            // The back camera has to exist before HostActivity starts the TrueID flow.
            addBackCamera(RuntimeEnvironment.getApplication())
            val host = Robolectric.buildActivity(HostActivity::class.java,
                Intent().putExtra("domain", server.baseUrl()).putExtra("sdk", "trueid")).setup().get()
            val screen = Robolectric.buildActivity(vng.com.vn.trueid.activity.TrueIDActivity::class.java,
                shadowOf(host).nextStartedActivity).setup().get()
            // with(...) lets capture, waitUntil and ocrForm be called on one TrueIDCardFlowTest
            // instance.
            with(TrueIDCardFlowTest()) {
                capture(screen, qr)
                waitUntil("the back") { screen.screen is BackSideFragment }
                capture(screen, null, scale = 3)
                ocrForm(screen).findViewById<View>(vng.com.vn.trueid.R.id.btnContinue).performClick()
                waitUntil("the result") { screen.isFinishing }
            }
        } finally {
            server.stop()
        }
    }

    /** The video eKYC SDK, level 2: the person records the video's steps (the recorder writing its file), which is uploaded. */
    @Test
    fun video() {
        val server = StubServer.start(0)
        // FlowTestBase is used through an anonymous subclass, and its setUp and tearDown are
        // called here by hand.
        val flow = object : FlowTestBase() {}
        try {
            flow.setUp()
            // The activity is not kept: flow.launched() returns the screen that the video SDK
            // opened.
            Robolectric.buildActivity(HostActivity::class.java, Intent().putExtra("domain", server.baseUrl()).putExtra("sdk", "video")).setup()
            val screen = flow.launched()
            flow.recordVideo()
            flow.click(com.dalvovo.ekycvideouploading.R.id.continueBtn)
            FlowTestBase.waitFor("the upload") { screen.isFinishing }
        } finally {
            // tearDown runs before the server is stopped, in a finally block, so both happen even
            // when a step fails.
            flow.tearDown()
            server.stop()
        }
    }
}
