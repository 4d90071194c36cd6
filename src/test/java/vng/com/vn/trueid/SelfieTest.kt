package vng.com.vn.trueid

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.graphics.RectF
import android.hardware.Camera
import android.os.Looper
import android.view.View
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.google.mlkit.common.internal.MlKitInitProvider
import com.google.mlkit.common.sdkinternal.MlKitContext
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.time.Duration
import java.util.Collections
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast
import server.StubServer
import vng.com.vn.trueid.activity.TrueIDActivity
import vng.com.vn.trueid.models.ConfigInfo
import vng.com.vn.trueid.models.VerificationResult
import vng.com.vn.trueid.views.SelfiePassiveMaskView

/**
 * The SELFIE step of TrueID.start: the passive selfie from the front camera's frames to the listener, the active
 * one to its licence refusal, and the face checks the passive one makes before it takes the picture.
 */
@RunWith(RobolectricTestRunner::class)
// 900 px wide: the preview's surface is then the 900x1200 picture the SDK uploads as it is (Robolectric's
// default graphics keep no pixels through a scaling)
@Config(qualifiers = "w300dp-h400dp-xxhdpi", shadows = [CameraScreen::class])
class SelfieTest {
    private lateinit var server: StubServer
    private lateinit var host: Activity
    private val results: MutableList<VerificationResult> = Collections.synchronizedList(mutableListOf())

    /** A face as the camera sees it: its box in the upright frame, its eyes moved across by [turn] of its width, or shut. */
    private class Face(val box: RectF, val turn: Float = 0f, val eyesOpen: Boolean = true)

    @Before
    fun setUp() {
        server = StubServer.start(0)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // the device's front camera, mounted 270 degrees from upright
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT
            orientation = 270
        })
        CameraScreen.copies = 0
        // Android creates the manifest's providers when the process starts; ML Kit's sets up ML Kit
        if (runCatching { MlKitContext.getInstance() }.isFailure) {
            Robolectric.setupContentProvider(MlKitInitProvider::class.java, "com.dalvovo.ekycvideouploading.mlkitinitprovider")
        }
    }

    @After
    fun tearDown() {
        TrueID.selfStop()
        server.stop()
    }

    private fun start(configUI: String, config: ConfigInfo = ConfigInfo(server.baseUrl(), "/ekyc/v1.2",
        server.baseUrl(), "/v1/oauth", "app-1", "secret-1")): ActivityController<TrueIDActivity> {
        TrueID.configure(host, config, configUI)
        TrueID.start(host, object : TrueIDListener {
            override fun completion(result: VerificationResult) {
                results += result
            }
        })
        val controller = Robolectric.buildActivity(TrueIDActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    private fun passiveScreen(configUI: String) = start(configUI).let { it to passiveScreen(it) }

    /** The passive selfie screen, its camera started once its preview's surface is there, as Android does. */
    private fun passiveScreen(controller: ActivityController<TrueIDActivity>): SelfiePassiveFragment {
        val screen = controller.get().supportFragmentManager.findFragmentById(R.id.container) as SelfiePassiveFragment
        val surface = screen.viewBinding!!.previewView.surfaceView
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    private fun luma(faces: List<Face>, x: Float, y: Float): Int {
        for (f in faces) {
            val dx = (x - f.box.centerX()) / (f.box.width() / 2)
            val dy = (y - f.box.centerY()) / (f.box.height() / 2)
            if (dx * dx + dy * dy > 1) continue
            for (eye in floatArrayOf(0.33f, 0.67f)) {
                val ex = x - f.box.left - (eye + f.turn) * f.box.width()
                val ey = y - f.box.top - 0.375f * f.box.height()
                if (f.eyesOpen && ex * ex + ey * ey < 0.0049f * f.box.width() * f.box.width()) return 20
            }
            return 170
        }
        return 30
    }

    /** Hands the camera's frame of [faces] to the screen's face detector, and shows [onScreen] on the preview as the camera does. */
    private fun show(screen: SelfiePassiveFragment, vararg faces: Face, onScreen: List<Face> = faces.toList()) {
        // 640x480 NV21 frames, as the sensor lies
        val frame = ByteArray(640 * 480 * 3 / 2) { 128.toByte() }
        for (y in 0 until 640) for (x in 0 until 480) frame[x * 640 + 639 - y] = luma(faces.toList(), x + 0.5f, y + 0.5f).toByte()
        // the preview shows the upright frame mirrored, scaled to its surface
        val surface = screen.viewBinding!!.previewView.surfaceView
        val w = surface.width
        CameraScreen.shown = IntArray(w * surface.height) { i ->
            val l = luma(onScreen, 480 - (i % w + 0.5f) * 480 / w, (i / w + 0.5f) * 640 / surface.height)
            Color.rgb(l, l, l)
        }
        val overlay = screen.viewBinding!!.graphicOverlay
        screen.cameraSource!!.frameProcessor!!.receiveFrame(ByteBuffer.wrap(frame), FrameMetadata(640, 480, 270), overlay)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The box in the upright frame that the detector maps onto [inView] of the screen (mirrored, as the front camera is). */
    private fun inFrame(screen: SelfiePassiveFragment, inView: RectF): RectF {
        val overlay = screen.viewBinding!!.graphicOverlay
        val sx = overlay.width.toFloat() / overlay.imageWidth
        val sy = overlay.height.toFloat() / overlay.imageHeight
        return RectF((overlay.width - inView.right) / sx, inView.top / sy, (overlay.width - inView.left) / sx, inView.bottom / sy)
    }

    /** A face box of [widthShare] of the oval's width, [moved] across by that share of it. */
    private fun inOval(screen: SelfiePassiveFragment, widthShare: Float = 0.85f, moved: Float = 0f): RectF {
        val oval = screen.viewBinding!!.maskView.ovalRect
        val w = oval.width() * widthShare
        val h = minOf(w * 1.3f, oval.height() * 0.8f)
        val x = oval.centerX() + moved * oval.width()
        return inFrame(screen, RectF(x - w / 2, oval.centerY() - h / 2, x + w / 2, oval.centerY() + h / 2))
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 400) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun thePassiveSelfieTakesAStraightFaceInTheOvalAndSendsItToTheListener() {
        val (controller, screen) = passiveScreen("""{"isLockSimulator": false, "imageConfirmation": false,
            "stepVerification": "[\"SELFIE\"]"}""")
        show(screen, Face(inOval(screen)))
        assertEquals(1, CameraScreen.copies)
        assertEquals(View.VISIBLE, screen.viewBinding!!.capturedImageView.visibility)

        // the 4 s countdown sends the picture on its first tick
        waitFor { results.isNotEmpty() }
        val result = results.single()
        assertEquals(1, result.code)
        val token = result.ekycResult!!["selfie_token"]
        assertEquals(token, server.session(TrueIdApi.actions.requestId)!!["selfie"])
        assertEquals(900, result.rawImage!!.selfie!!.width)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
    }

    @Test
    fun aPassiveSelfieInAFullSessionReachesTheResultAsLive() {
        addBackCamera(RuntimeEnvironment.getApplication())
        val controller = start("""{"isLockSimulator": false, "stepVerification": "[\"FRONT\",\"BACK\",\"SELFIE\"]"}""")
        with(TrueIDCardFlowTest()) {
            capture(controller.get(), qr)
            waitUntil("the back") { controller.get().screen is BackSideFragment }
            capture(controller.get(), null, scale = 3)
            waitUntil("the selfie") { controller.get().screen is SelfiePassiveFragment }
        }
        val screen = passiveScreen(controller)
        show(screen, Face(inOval(screen)))
        screen.viewBinding!!.btnUseThisPhoto.performClick()
        waitFor { results.isNotEmpty() }

        // the server judged the selfie itself: the SDK's own liveness flag is only the active check's
        assertEquals(true, results.single().livenessCheck)
        controller.pause().stop().destroy()
        ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get().shutdownAsync().get(10, TimeUnit.SECONDS)
    }

    @Test
    fun aPictureTheServerRefusesShowsItsErrorAndTheScreenStartsOverAfterTheErrorTime() {
        val (controller, screen) = passiveScreen("""{"isLockSimulator": false, "imageConfirmation": false, "errorTime": 2,
            "stepVerification": "[\"SELFIE\"]"}""")
        val b = screen.viewBinding!!
        // the preview shows no face by the time the picture is taken
        show(screen, Face(inOval(screen)), onScreen = listOf())
        waitFor { b.errorView.visibility == View.VISIBLE }
        assertEquals(controller.get().getString(R.string.true_invalid_selfie), b.errorMessage.text.toString())
        assertEquals(null, server.session(TrueIdApi.actions.requestId)!!["selfie"])

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.INVISIBLE, b.errorView.visibility)
        assertEquals(View.INVISIBLE, b.capturedImageView.visibility)
        assertTrue(results.isEmpty())
        controller.pause().stop().destroy()
    }

    @Test
    fun theActiveSelfieEndsWhenTheServerRefusesTheFaceTecLicence() {
        val config = ConfigInfo(server.baseUrl(), "/ekyc/v1.2", server.baseUrl(), "/v1/oauth", "app-1", "secret-1",
            "", "", server.baseUrl() + "/facetec", server.baseUrl() + "/facetec/production-key")
        val controller = start("""{"isLockSimulator": false, "livenessType": "facetec", "stepVerification": "[\"SELFIE\"]"}""", config)
        assertTrue(controller.get().supportFragmentManager.findFragmentById(R.id.container) is SelfieActiveFragment)

        waitFor { results.isNotEmpty() }
        assertEquals("Can not start selfie", ShadowToast.getTextOfLatestToast())
        assertEquals(0, results.single().code)
        controller.pause().stop().destroy()
    }

    @Test
    fun aRefusedAccessTokenOrAFailedSessionTokenRequestShowsTheErrorWithRetake() {
        // a client without its secret: the server issues it no token
        val config = ConfigInfo(server.baseUrl(), "/ekyc/v1.2", server.baseUrl(), "/v1/oauth", "app-1", "",
            "", "", server.baseUrl() + "/facetec", server.baseUrl() + "/facetec/production-key")
        val controller = start("""{"isLockSimulator": false, "livenessType": "facetec", "stepVerification": "[\"SELFIE\"]"}""", config)
        val screen = controller.get().supportFragmentManager.findFragmentById(R.id.container) as SelfieActiveFragment
        // the FaceTec session token is fetched once FaceTec is up, and again on retake
        screen.fetchSessionToken()
        waitFor { screen.binding!!.errorView.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, screen.binding!!.btnRetakePhoto.visibility)
        // with its secret the client has a token, but the session-token request finds no server
        val closedPort = ServerSocket(0).use { it.localPort }
        TrueID.configure(host, ConfigInfo(server.baseUrl(), "/ekyc/v1.2", server.baseUrl(), "/v1/oauth", "app-1", "secret-1",
            "", "", "http://localhost:$closedPort/facetec", server.baseUrl() + "/facetec/production-key"))
        screen.binding!!.btnRetakePhoto.performClick()
        assertEquals(View.INVISIBLE, screen.binding!!.errorView.visibility)
        waitFor { screen.binding!!.errorView.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, screen.binding!!.btnRetakePhoto.visibility)
        controller.pause().stop().destroy()
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xxhdpi")
    fun theOvalMaskFitsALandscapeScreenAndTakesTheDefaultColours() {
        TrueID.configure(host, ConfigInfo(server.baseUrl(), "/ekyc/v1.2", server.baseUrl(), "/v1/oauth", "app-1", "secret-1"))
        // a layout that names neither the mask's nor the dash's colour
        val mask = SelfiePassiveMaskView(host, Robolectric.buildAttributeSet().addAttribute(R.attr.maskType, "Oval").build())
        assertTrue(mask.ovalRect.height() <= host.resources.displayMetrics.heightPixels)
        assertEquals(ContextCompat.getColor(host, R.color.maskColor), mask.maskColor)
        assertEquals(ContextCompat.getColor(host, R.color.cardBgColor), mask.dashPaint.color)
    }

    // the face checks before the picture is taken

    @Test
    fun noPictureIsTakenUnlessOneStraightFaceWithOpenEyesFillsTheOval() {
        val (controller, screen) = passiveScreen("""{"isLockSimulator": false, "stepVerification": "[\"SELFIE\"]"}""")
        val label = screen.viewBinding!!.faceResultLabel
        val frameYourFace = controller.get().getString(R.string.true_presession_frame_your_face)
        val cases = listOf(
            "no face" to listOf<Face>() to frameYourFace,
            "two faces" to listOf(Face(inOval(screen, 0.4f, -0.25f)), Face(inOval(screen, 0.4f, 0.25f))) to
                controller.get().getString(R.string.true_error_than_a_face),
            "turned head" to listOf(Face(inOval(screen), turn = 0.1f)) to frameYourFace,
            "outside the oval" to listOf(Face(inOval(screen, moved = 0.2f))) to frameYourFace,
            "eyes closed" to listOf(Face(inOval(screen), eyesOpen = false)) to controller.get().getString(R.string.true_eyes_close),
        )
        for ((case, message) in cases) {
            label.text = ""
            show(screen, *case.second.toTypedArray())
            assertEquals(case.first, message, label.text.toString())
            assertEquals(case.first, 0, CameraScreen.copies)
        }
        controller.pause().stop().destroy()
    }
}
