/*
 * End-to-end tests of the liveness SDK, run through LivenessRun. The camera is replaced by
 * FakeCamera's shadows listed in @Config, and the network by StubServer. Each test builds a run,
 * drives the screens by showing scenes and clicking views, then checks the single result handed to
 * the host callback and whether the activity is finishing. Tests that need a special server route
 * build the run themselves, store it, and register the route before calling start. The @After hook
 * stops the server of whichever run was stored.
 */
package vn.ai.trueid.sdk

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.lifecycle.ViewModelProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.LivenessEndpoints
import server.StubServer
import vn.ai.trueid.sdk.presentation.domain.model.StepLiveness
import vn.ai.trueid.sdk.presentation.presentation.widgets.OverlayView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FakeCamera.ShadowProviderCompanion::class, FakeCamera.ShadowProvider::class, FakeCamera.ShadowImageAnalysis::class, FakeCamera.ShadowImageCapture::class])
class TrueIDFaceDetectSDKTest {
    /**
     * Holds the current run so stop() can shut its server even after a failed assertion. It stays
     * null only if the test never built a run.
     */
    private var run: LivenessRun? = null

    private fun start(run: LivenessRun) = run.also { this.run = it }.start()

    @After
    fun stop() {
        run?.stop()
    }

    @Test
    fun livenessCheckPassesAndHandsBothPhotosToTheHost() {
        val run = start(LivenessRun())
        run.passSteps()
        // Lets 700 ms pass on the main loop before the result and the activity's finishing are
        // checked.
        run.advance(700)
        val result = run.results.single()
        assertNull(result.error)
        assertEquals(1, result.successLivenessResponse?.result)
        // Two photos: one from the zoom-in step and one from the zoom-out step.
        assertEquals(2, result.rawImage?.size)
        assertTrue(run.activity.isFinishing)
    }

    @Test
    fun aFailedCheckShowsRetryAndEndsWithMaxRetryWhenTheTriesAreSpent() {
        // the host's body has a faceImages entry of its own: each try sends it with that try's photos
        val run = LivenessRun(maxRetry = 1, body = mapOf("transId" to "t-1", "faceImages" to emptyList<String>())).also { this.run = it }
        val sent = mutableListOf<Int>()
        run.server.route("POST", "/face/v1.0/liveness") {
            // Records how many faceImages each request carried, then answers with the normal
            // liveness endpoint.
            sent += it.json().getAsJsonArray("faceImages").size()
            LivenessEndpoints.liveness(run.server, it)
        }
        run.start()
        FakeCamera.stillPicture = FakeCamera.jpeg() // the same picture twice is no live face
        run.passSteps()
        // The stub server fails the check because both photos are the same still picture. With
        // maxRetry 1, the failure screen and its retry button appear before any result reaches the
        // host.
        assertEquals("Check failed", run.text(R.id.tvFailedText))
        run.waitFor("the retry button") { run.view<View>(R.id.btnTryAgain).isShown }
        assertTrue(run.results.isEmpty())

        run.view<View>(R.id.btnTryAgain).performClick()
        run.passSteps()
        run.advance(700)
        assertEquals("MAX_RETRY", run.results.single().error?.message)
        assertTrue(run.activity.isFinishing)
        // Each of the two tries sent exactly two images. This shows the host's own empty
        // faceImages list is filled with that try's photos, not added to across tries.
        assertEquals(listOf(2, 2), sent)
    }

    @Test
    fun withAutoProcessTheStepsStartWhenTheFaceComesIntoTheOval() {
        val run = start(LivenessRun(ui = mapOf("autoProcess" to true)))
        val overlay = run.view<OverlayView>(R.id.overlayView)
        repeat(2) { run.show(run.face(overlay.rectZoomIn, 1.6f)) } // too close, over the oval's edge: the first check waits
        val screen = ViewModelProvider(run.activity.supportFragmentManager.fragments.last())[LivenessViewModel::class.java]
        // A face at 1.6 times the oval's size keeps the screen at the first check even with
        // autoProcess on.
        assertEquals(StepLiveness.STEP_FIRST_CHECK, screen.steps.first)
        run.keepShowing(run.face(overlay.rectZoomIn, 1.15f), "the first photo and the oval to shrink") { overlay.progress == 1f && !overlay.isAnimating }
        run.keepShowing(run.face(overlay.rectZoomIn, 0.85f), "the zoom-out step to pass") { overlay.isHidden }
        run.waitFor("the host's callback") { run.results.isNotEmpty() }
        assertEquals(1, run.results.single().successLivenessResponse?.result)
    }

    @Test
    fun theCloseButtonEndsWithUserCanceled() {
        val run = start(LivenessRun())
        run.view<View>(R.id.btnBack).performClick()
        assertEquals("USER_CANCELED", run.results.single().error?.message)
        assertTrue(run.activity.isFinishing)
    }

    @Test
    fun noFaceBeforeTheTimeOutEndsWithTimeOut() {
        // timeOut is 5000 ms. Nothing has arrived at 4000 ms, and the TIME_OUT result follows once
        // 5000 ms have passed.
        val run = start(LivenessRun(ui = mapOf("autoProcess" to false, "timeOut" to 5000)))
        run.show(FakeCamera.Scene(null))
        run.advance(4000)
        assertTrue(run.results.isEmpty())
        run.advance(1000)
        run.waitFor("the time-out") { run.results.isNotEmpty() }
        assertEquals("TIME_OUT", run.results.single().error?.message)
    }

    @Test
    fun withoutCameraPermissionThePermissionScreenAsksFirst() {
        val run = start(LivenessRun(grantCamera = false, language = "vi"))
        val label = RuntimeEnvironment.getApplication().packageName
        // The Vietnamese prompt names the app by its package name, which is the label
        // Robolectric's application reports.
        assertEquals("Cho phép $label sử dụng máy ảnh", run.text(R.id.txtRequestAccess))
        run.controller.recreate() // e.g. the phone's dark theme turned on: the screen comes back once
        run.idle()
        // After recreation there is still exactly one fragment, so the permission screen has not
        // been stacked a second time.
        assertEquals(1, run.activity.supportFragmentManager.fragments.size)

        run.view<View>(R.id.btnAccept).performClick()
        val request = shadowOf(run.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The shadow grants the permission first, then the activity receives the result, matching
        // what the system would report.
        run.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        run.idle()
        val camera = run.view<OverlayView>(R.id.overlayView)
        assertTrue(camera.isShown)

        run.view<View>(R.id.btnBack).performClick()
        assertEquals("USER_CANCELED", run.results.single().error?.message)
    }

    @Test
    fun aRefusedTokenIsAskedForOnceAndCostsATry() {
        // With maxRetry 0 there is no try to spare. The refused token is asked for once and the
        // run ends with MAX_RETRY.
        val run = LivenessRun(maxRetry = 0).also { this.run = it }
        var asked = 0
        run.server.route("POST", "/v1/oauth/accessToken") {
            asked++
            StubServer.Response.json(401, StubServer.map("message", "unknown client"))
        }
        run.start().passSteps()
        run.advance(700)
        assertEquals(1, asked)
        assertEquals("MAX_RETRY", run.results.single().error?.message)
    }

    @Test
    fun anUnreachableServerEndsWithNetworkError() {
        val run = start(LivenessRun())
        // The server is stopped after start, so the run gets as far as the steps before the
        // network failure ends it.
        run.server.stop()
        run.passSteps()
        run.waitFor("the host's callback") { run.results.isNotEmpty() }
        assertEquals("NETWORK_ERROR", run.results.single().error?.message)
    }
}
