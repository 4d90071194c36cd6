package vn.ai.trueid.sdk

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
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
import server.StubServer
import vn.ai.trueid.sdk.presentation.presentation.widgets.OverlayView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FakeCamera.ShadowProviderCompanion::class, FakeCamera.ShadowProvider::class, FakeCamera.ShadowImageAnalysis::class, FakeCamera.ShadowImageCapture::class])
class TrueIDFaceDetectSDKTest {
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
        run.advance(700)
        val result = run.results.single()
        assertNull(result.error)
        assertEquals(1, result.successLivenessResponse?.result)
        assertEquals(2, result.rawImage?.size)
        assertTrue(run.activity.isFinishing)
    }

    @Test
    fun aFailedCheckShowsRetryAndEndsWithMaxRetryWhenTheTriesAreSpent() {
        val run = start(LivenessRun(maxRetry = 1))
        FakeCamera.stillPicture = FakeCamera.jpeg() // the same picture twice is no live face
        run.passSteps()
        assertEquals("Check failed", run.text(R.id.tvFailedText))
        run.waitFor("the retry button") { run.view<View>(R.id.btnTryAgain).isShown }
        assertTrue(run.results.isEmpty())

        run.view<View>(R.id.btnTryAgain).performClick()
        run.passSteps()
        run.advance(700)
        assertEquals("MAX_RETRY", run.results.single().error?.message)
        assertTrue(run.activity.isFinishing)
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
        assertEquals("Cho phép $label sử dụng máy ảnh", run.text(R.id.txtRequestAccess))

        run.view<View>(R.id.btnAccept).performClick()
        val request = shadowOf(run.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        run.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        run.idle()
        val camera = run.view<OverlayView>(R.id.overlayView)
        assertTrue(camera.isShown)

        run.view<View>(R.id.btnBack).performClick()
        assertEquals("USER_CANCELED", run.results.single().error?.message)
    }

    @Test
    fun aRefusedTokenIsAskedForOnceAndCostsATry() {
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
        run.server.stop()
        run.passSteps()
        run.waitFor("the host's callback") { run.results.isNotEmpty() }
        assertEquals("NETWORK_ERROR", run.results.single().error?.message)
    }
}
