/*
 * Drives FaceStepChecker directly with hand-built FaceResult values and face boxes measured
 * against one fixed oval, then reads back what its two callbacks received. Each call's callbacks
 * append to a single list in the order they fire. The zoom helper keeps only the last message and
 * the last Boolean, so any earlier reports within a call do not affect its assertions.
 */
package vn.ai.trueid.sdk

import android.graphics.Rect
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.ai.trueid.sdk.presentation.domain.configs.LivenessConfig

/** The rules each step of a liveness check rests on: where the face is, its size, its eyes, smile and light. */
@RunWith(RobolectricTestRunner::class)
class FaceStepCheckerTest {
    private val checker = FaceStepChecker()
    /**
     * The oval spans x 100 to 300 and y 100 to 360. Every box below is placed relative to these
     * edges.
     */
    private val oval = BoundingBox(100f, 100f, 300f, 360f)
    private val config = LivenessConfig(eyeOpenProbability = 0.5f, smileProbability = 0.7f, luminosityProbability = 0.3f)

    /**
     * The defaults are the values the zoom test expects to pass. Each failing case below changes
     * just one of them. Both eye probabilities always take the same value.
     */
    private fun face(eyes: Float = 0.9f, smile: Float = 0.1f, luminosity: Float = 120f) =
        FaceResult(1, Rect(), 0f, 0f, 0f, smile, eyes, eyes, luminosity, Rect(), null, null)

    private fun zoomStep(face: FaceResult, box: BoundingBox): Pair<LivenessMessage, Boolean> {
        val seen = mutableListOf<Any>()
        checker.detectFacesWithConfig(face, box, oval, config, { seen += it }, { seen += it })
        // Pairs the final message with the final pass flag. last() throws if either callback never
        // fired.
        return seen.filterIsInstance<LivenessMessage>().last() to seen.filterIsInstance<Boolean>().last()
    }

    @Test
    fun firstCheckWantsTheFaceInsideTheOval() {
        val seen = mutableListOf<Any>()
        checker.detectFaces(face(), BoundingBox(120f, 120f, 280f, 340f), oval, { seen += it }, { seen += it })
        checker.detectFaces(face(), BoundingBox(20f, 120f, 180f, 340f), oval, { seen += it }, { seen += it })
        // The expected order shows the Boolean arriving before the message for each call. The box
        // 120 to 280 lies within the oval, while 20 to 180 crosses its left edge at 100 and gives
        // false with NO_FACE.
        assertEquals(listOf(true, LivenessMessage.WITHIN, false, LivenessMessage.NO_FACE), seen)
    }

    @Test
    fun zoomStepsPassOnlyAnOpenEyedNeutralWellLitFaceThatFillsTheOval() {
        val fills = BoundingBox(110f, 110f, 290f, 350f)
        assertEquals(LivenessMessage.WITHIN to true, zoomStep(face(), fills))
        assertEquals(LivenessMessage.EYES_CLOSED to false, zoomStep(face(eyes = 0.1f), fills))
        assertEquals(LivenessMessage.NO_SMILE to false, zoomStep(face(smile = 0.9f), fills))
        assertEquals(LivenessMessage.LUMINOSITY to false, zoomStep(face(luminosity = 40f), fills))
        // Too small: an 80 by 100 box inside the oval. Too large: a 300 by 370 box reaching past
        // every edge. Off-centre: the passing 180-wide box shifted past the right edge at 300.
        assertEquals(LivenessMessage.MOVE_CLOSER to false, zoomStep(face(), BoundingBox(160f, 180f, 240f, 280f)))
        assertEquals(LivenessMessage.MOVE_AWAY to false, zoomStep(face(), BoundingBox(50f, 50f, 350f, 420f)))
        assertEquals(LivenessMessage.FRAME_YOUR_FACE_IN_OVAL to false, zoomStep(face(), BoundingBox(250f, 110f, 430f, 350f)))
    }
}
