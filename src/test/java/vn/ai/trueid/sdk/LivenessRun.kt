package vn.ai.trueid.sdk

import android.Manifest
import android.app.Activity
import android.graphics.RectF
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.mlkit.common.internal.MlKitInitProvider
import com.google.mlkit.common.sdkinternal.MlKitContext
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.StubServer
import vn.ai.trueid.sdk.presentation.presentation.widgets.OverlayView
import vn.ai.trueid.sdk.presentation.domain.configs.CameraSettings
import vn.ai.trueid.sdk.presentation.domain.configs.ConfigEndPoint
import vn.ai.trueid.sdk.presentation.domain.configs.LivenessConfig
import vn.ai.trueid.sdk.presentation.domain.configs.NetworkSettings
import vn.ai.trueid.sdk.presentation.domain.model.LivenessCameraXResult
import vn.ai.trueid.sdk.presentation.navigation.TrueIDFaceDetectSDK

/**
 * A host app's run of the liveness SDK under Robolectric: it sets the SDK up against the stand-in
 * server, calls startLiveness, and Android's part (starting the activity, the main loop's time) is
 * played here; the camera is FakeCamera.
 */
class LivenessRun(
    grantCamera: Boolean = true,
    private val maxRetry: Int = 2,
    private val ui: Map<String, Any?> = mapOf("autoProcess" to false),
    private val language: String = "en",
    private val body: Map<String, Any?> = mapOf("transId" to "t-1"),
) {
    val server: StubServer = StubServer.start(0)
    val results = mutableListOf<LivenessCameraXResult>()
    lateinit var controller: ActivityController<Activity>
    val activity: FragmentActivity get() = controller.get() as FragmentActivity

    init {
        FakeCamera.reset()
        // Android creates the manifest's providers when the process starts; ML Kit's sets up ML Kit
        if (runCatching { MlKitContext.getInstance() }.isFailure) {
            Robolectric.setupContentProvider(MlKitInitProvider::class.java, "com.dalvovo.ekycvideouploading.mlkitinitprovider")
        }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        if (grantCamera) app.grantPermissions(Manifest.permission.CAMERA) else app.denyPermissions(Manifest.permission.CAMERA)
    }

    fun start(): LivenessRun {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val base = server.baseUrl()
        TrueIDFaceDetectSDK.setLanguage(language)
        TrueIDFaceDetectSDK.setConfigUIDetectSettings(ui)
        TrueIDFaceDetectSDK.setNetworkSettings(NetworkSettings(base, maxRetry, "host-app", "host-secret"))
        TrueIDFaceDetectSDK.setDomainEndpoint(ConfigEndPoint("$base/v1/oauth/accessToken", "$base/face/v1.0/liveness"))
        TrueIDFaceDetectSDK.setLivenessConfig(LivenessConfig(eyeOpenProbability = 0.5f))
        TrueIDFaceDetectSDK.setBody(body)
        TrueIDFaceDetectSDK.setHeader(mapOf("X-Request-Id" to "r-1"))
        TrueIDFaceDetectSDK.startLiveness(host, CameraSettings()) { results += it }
        return launch(host)
    }

    /** Starts the activity the host asked for, as Android does. */
    fun launch(host: Activity): LivenessRun {
        val intent = shadowOf(host).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        idle()
        return this
    }

    /** The view of the screen on top. */
    fun <T : View> view(id: Int): T = activity.supportFragmentManager.fragments.last().requireView().findViewById<T>(id)!!

    fun text(id: Int) = view<android.widget.TextView>(id).text.toString()

    /** Runs what is due on the main thread, letting other threads hand their work back. */
    fun idle() {
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun advance(millis: Long) {
        for (t in 0 until millis step 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(2)
        }
        idle()
    }

    /** Lets time pass on the main thread's clock as it passes on this machine's, until the condition holds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val start = System.currentTimeMillis()
        var last = start
        while (!condition()) {
            val now = System.currentTimeMillis()
            check(now - start < 60_000) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            Thread.sleep(10)
        }
        idle()
    }

    /** The camera shows the scene; one frame goes through the analysis (after its 300 ms wait). */
    fun show(scene: FakeCamera.Scene) {
        FakeCamera.scene = scene
        val frame = FakeCamera.deliver()
        advance(300)
        waitFor("the frame's analysis") { frame.closed }
        idle()
    }

    /** A face filling the oval scaled by [scale] about its centre, in the camera's picture. */
    fun face(oval: RectF, scale: Float, eyesOpen: Boolean = true): FakeCamera.Scene {
        val overlay = view<View>(R.id.overlayView)
        // the inverse of LivenessViewModel.toOverlayRect, which mirrors x
        val wr = FakeCamera.WIDTH / overlay.width.toFloat()
        val hr = FakeCamera.HEIGHT / overlay.height.toFloat()
        val w = oval.width() * scale
        val h = oval.height() * scale
        val cx = overlay.width - oval.centerX()
        return FakeCamera.Scene(RectF((cx - w / 2) * wr, (oval.centerY() - h / 2) * hr, (cx + w / 2) * wr, (oval.centerY() + h / 2) * hr), eyesOpen)
    }

    /** The camera keeps showing the scene, a frame at a time, until the condition holds. */
    fun keepShowing(scene: FakeCamera.Scene, what: String, condition: () -> Boolean) {
        val start = System.currentTimeMillis()
        while (!condition()) {
            check(System.currentTimeMillis() - start < 60_000) { "timed out waiting for $what" }
            show(scene)
        }
    }

    /**
     * A person's run through the steps: the face in the oval, tap Continue, come close until the
     * first photo is taken and the oval shrinks, then move back for the second photo; then the
     * photos go to the server, and this returns once the host has a result or the failure shows.
     */
    fun passSteps() {
        val overlay = view<OverlayView>(R.id.overlayView)
        val near = face(overlay.rectZoomIn, 1.15f)
        keepShowing(near, "Continue to turn on") { view<View>(R.id.btnAccept).isEnabled }
        view<View>(R.id.btnAccept).performClick()
        keepShowing(near, "the first photo and the oval to shrink") { overlay.progress == 1f && !overlay.isAnimating }
        keepShowing(face(overlay.rectZoomIn, 0.85f), "the zoom-out step to pass") { overlay.isHidden }
        waitFor("the check's end") { results.isNotEmpty() || activity.isFinishing || view<View>(R.id.layoutFailed).visibility == View.VISIBLE }
    }

    fun stop() = server.stop()
}
