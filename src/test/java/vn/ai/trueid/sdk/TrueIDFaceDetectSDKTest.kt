package vn.ai.trueid.sdk

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import vn.ai.trueid.sdk.presentation.presentation.widgets.OverlayView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FakeCamera.ShadowProviderCompanion::class, FakeCamera.ShadowProvider::class, FakeCamera.ShadowImageAnalysis::class, FakeCamera.ShadowImageCapture::class])
class TrueIDFaceDetectSDKTest {
    private var run: LivenessRun? = null

    @After
    fun stop() {
        run?.stop()
    }

    @Test
    fun livenessCheckPassesAndHandsBothPhotosToTheHost() {
        val run = LivenessRun().start().also { run = it }
        val overlay = run.view<OverlayView>(R.id.overlayView)
        run.show(run.face(overlay.rectZoomIn, 1.15f))
        run.view<android.view.View>(R.id.btnAccept).performClick()
        run.show(run.face(overlay.rectZoomIn, 1.15f))
        run.advance(2100)
        run.advance(1100)
        run.show(run.face(overlay.rectZoomIn, 0.85f))
        run.advance(600)
        run.waitFor("the host's callback") { run.results.isNotEmpty() }
        run.advance(700)
        val result = run.results.single()
        assertNull(result.error)
        assertEquals(1, result.successLivenessResponse?.result)
        assertEquals(2, result.rawImage?.size)
    }
}
