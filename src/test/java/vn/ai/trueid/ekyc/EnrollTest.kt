/*
 * Runs the enrolment flow as a host does under Robolectric. Each test builds an AuthenHost against
 * a StubServer started in setUp, opens the enrol screen, presses start and taps a generated ICAO
 * card whose chip answers through the shadowed IsoDep, then waits for the EnrollResult. The QR
 * tests build a camera frame and feed it straight to the QR fragment's analyzer. Other tests check
 * the step bar and the QR mask, and the codes for a refused key, a short number, an unreachable
 * server, NFC off and no NFC. tearDown stops the SDK and the server after each test.
 */
package vn.ai.trueid.ekyc

import android.Manifest
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.Image
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.LinearLayout
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import chip.RealIsoDep
import chip.RealTagTechnology
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import io.readcard.model.SerializableBitmap
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers
import server.StubServer
import unnamed.CameraQrFragment
import unnamed.ScanState
import vn.ai.trueid.ekyc.activity.TrueIDActivity
import vn.ai.trueid.ekyc.models.EnrollInput
import vn.ai.trueid.ekyc.views.CardQRMaskView

/**
 * startFaceEnroll as a host runs it: the NFC check, the QR step, the chip read (the card's chip is
 * IcaoChip, its tag sent by Android's foreground dispatch) and the import, to the EnrollResult.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealIsoDep::class, RealTagTechnology::class])
class EnrollTest {
    private lateinit var server: StubServer
    private lateinit var host: AuthenHost
    /**
     * The card's document number, 090012345, is also the last nine digits of the default input's
     * idNumber, 001090012345.
     */
    private val card = AuthenHost.card()

    @Before
    fun setUp() {
        server = StubServer.start(0)
    }

    @After
    fun tearDown() {
        AuthenticationID.selfStop()
        server.stop()
    }

    /**
     * Keeps the host in the field so that the test can click, tap and await on it after getting
     * the screen.
     */
    private fun enroll(input: EnrollInput) = AuthenHost(server).also { host = it }.enroll(input)

    @Test
    fun theChipReadAndImportedEnrolsThePerson() {
        val screen = enroll(AuthenHost.input("P1"))
        host.click(screen, R.id.btnStart)
        AuthenHost.tap(screen, card)
        val enrolled = host.awaitEnrolled()
        assertEquals(1, enrolled.code)
        assertEquals("090012345", JSONObject(enrolled.enrollResult).getString("documentNumber"))
        assertEquals("P1", JSONObject(enrolled.enrollResult).getString("personId"))
        // The screen finishes itself once the result has been delivered.
        assertTrue(screen.get().isFinishing)
    }

    // ---- the QR step: the card's QR code gives the chip's key ----

    /** The camera's frame: the QR code printed on the card, as the Y plane of a YUV image. */
    private fun qrFrame(text: String): ImageProxy {
        // In this 480×640 frame the 200×200 code is centred, so its top-left corner sits at row
        // 320-100=220, column 240-100=140.
        val width = 480
        val height = 640
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        // Luma starts all white (-1 is byte 0xFF), and the code's set modules are painted black
        // (0).
        val y = ByteArray(width * height) { -1 }
        for (row in 0 until 200) for (col in 0 until 200) {
            // The BitMatrix is indexed [x, y], hence [col, row].
            if (matrix[col, row]) y[(height / 2 - 100 + row) * width + width / 2 - 100 + col] = 0
        }
        fun plane(bytes: ByteArray, rowStride: Int) = object : ImageProxy.PlaneProxy {
            override fun getRowStride() = rowStride
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
        }
        val info = object : ImageInfo {
            override fun getTagBundle() = TagBundle.emptyBundle()
            override fun getTimestamp() = 0L
            override fun getRotationDegrees() = 0
            override fun populateExifData(exifData: ExifData.Builder) {}
        }
        // Chroma of 128 (-128 as a signed byte) is colourless. Each chroma plane holds a quarter
        // of the pixels because YUV_420_888 halves both directions. U and V share one array.
        val chroma = ByteArray(width * height / 4) { -128 }
        return object : ImageProxy {
            override fun close() {}
            override fun getCropRect() = Rect(0, 0, width, height)
            override fun setCropRect(rect: Rect?) {}
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getHeight() = height
            override fun getWidth() = width
            /**
             * Each row stride equals its plane's width, so rows carry no padding.
             */
            override fun getPlanes() = arrayOf(plane(y, width), plane(chroma, width / 2), plane(chroma, width / 2))
            override fun getImageInfo() = info
            override fun getImage(): Image? = null
        }
    }

    /** The QR step with the back camera (its permission granted, as CameraX finds it) sending this frame. */
    private fun scanQr(text: String): ActivityController<TrueIDActivity> {
        val app = RuntimeEnvironment.getApplication()
        // The grant comes before the screen, so the camera permission is already held when the QR
        // fragment starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        // Camera 0 is described as a back-facing LEGACY device offering 640×480 in YUV_420_888 and
        // PRIVATE, and is added to the CameraManager that CameraX queries.
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
            .addOutputSize(ImageFormat.YUV_420_888, Size(640, 480)).addOutputSize(ImageFormat.PRIVATE, Size(640, 480)).build())
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        // The idNumber and both dates are empty, so the flow opens at the QR step.
        val screen = enroll(EnrollInput("P2", "", "R2", "", "", 0, 0, "T2"))
        val qr = screen.get().supportFragmentManager.findFragmentById(R.id.container) as CameraQrFragment
        // imageAnalysis appears only once the fragment has set up its use case, and await keeps
        // the main loop running meanwhile.
        host.await { qr.imageAnalysis != null }
        // no camera runs here: the frames go to the fragment's own analyzer, the first only arming it
        val analyzer = ReflectionHelpers.getField<ImageAnalysis.Analyzer>(qr.imageAnalysis, "mSubscribedAnalyzer")
        repeat(2) { analyzer.analyze(qrFrame(text)) }
        // One second of main-loop time lets whatever the decoded frame posted to the main thread
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return screen
    }

    @Test
    fun withoutAUsableIdNumberTheCardsQrCodeGivesTheChipKey() {
        // A seven-field code with the old id number second. The chip's document number is the last
        // nine digits of 001090012345, so the card tapped afterwards opens.
        val screen = scanQr("001090012345|123456789|NGUYEN VAN A|05031990|Nam|HA NOI|01012021")
        host.click(screen, R.id.btnStart)
        AuthenHost.tap(screen, card)
        assertEquals("090012345", JSONObject(host.awaitEnrolled().enrollResult).getString("documentNumber"))
    }

    @Test
    fun aQrCodeWithoutTheOldIdNumberHasTheBirthDateThird() {
        // Without the old number, the code has six fields and 05031990 sits third.
        scanQr("001090012345|NGUYEN VAN A|05031990|Nam|HA NOI|01012021")
        val key = ScanState.mrzInfo!!
        assertEquals("090012345", key.documentNumber)
        // Birth 900305: the 25th birthday, 150305, is already past, so the expected expiry is the
        // 40th, 300305.
        assertEquals("900305", key.dateOfBirth)
        // the expiry is the next 25th/40th/60th birthday
        assertEquals("300305", key.dateOfExpiry)
    }

    @Test
    fun theStepBarsOfTheQrAndChipStepsFitTheirRow() {
        host = AuthenHost(server)
        // isShowStepBar turns the step bar on for this flow.
        AuthenticationID.configure(host.activity, host.config().put("isShowStepBar", true))
        val screen = host.enroll(EnrollInput("P8", "", "R8", "", "", 0, 0, "T8"))
        val bar = screen.get().findViewById<LinearLayout>(R.id.progressBarLayout)
        host.await { bar.childCount > 0 }
        // two bars and the gap between them
        assertEquals(3, bar.childCount)
        // The children's widths together must not exceed the row's own width.
        assertTrue((0 until bar.childCount).sumOf { bar.getChildAt(it).layoutParams.width } <= bar.width)
    }

    /** A mask the layout gives no colours: the theme's mask and primary colours; its radius of 8dp in pixels. */
    @Test
    @Config(qualifiers = "xhdpi")
    fun theQrMaskWithoutColoursTakesTheDefaultsAndItsRadiusInPixels() {
        host = AuthenHost(server)
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.radius, "8dp").build()
        val mask = CardQRMaskView(host.activity, attrs)
        assertEquals(host.activity.getColor(R.color.maskColor), mask.maskColor)
        assertEquals(host.activity.getColor(R.color.colorPrimary), mask.dashPaint.color)
        // xhdpi has a density of 2, so 8dp becomes 16 pixels.
        assertEquals(16f, mask.roundRadius)
    }

    @Test
    fun aStepListWithNoKnownStepEndsTheFlowAtOnce() {
        host = AuthenHost(server)
        // A list holding only "NFC" has no step the flow runs, so the flow ends with code 0 and
        // its screen finishes without any input.
        AuthenticationID.configure(host.activity, host.config().put("stepVerification", JSONArray(listOf("NFC"))))
        val screen = host.enroll(AuthenHost.input("P9"))
        assertEquals(0, host.awaitEnrolled().code)
        assertTrue(screen.get().isFinishing)
    }

    // ---- how the chip step ends ----

    @Test
    fun aChipThatRefusesTheKeyLocksOutAfterTheLastRetry() {
        val screen = enroll(AuthenHost.input("P3"))
        host.click(screen, R.id.btnStart)
        // The card's number 090099999 differs from the input's 090012345, so the chip refuses the
        // key each time. After each refusal the test waits for btnTry and presses it.
        repeat(3) {
            AuthenHost.tap(screen, AuthenHost.card("090099999"))
            host.await { screen.get().findViewById<View>(R.id.btnTry).visibility == View.VISIBLE }
            host.click(screen, R.id.btnTry)
        }
        // After three refused reads and retries, the result code is 302.
        assertEquals(302, host.awaitEnrolled().code)
    }

    @Test
    fun aDocumentNumberShorterThanNineEndsWith101() {
        // Only eight digits come before the padding spaces, so the number is shorter than nine and
        // the result is 101.
        val screen = enroll(AuthenHost.input("P4", idNumber = "00112345    "))
        host.click(screen, R.id.btnStart)
        AuthenHost.tap(screen, card)
        assertEquals(101, host.awaitEnrolled().code)
    }

    @Test
    fun anImportThatCantReachTheServerEndsWithTheNetworkError() {
        val screen = enroll(AuthenHost.input("P5"))
        host.click(screen, R.id.btnStart)
        // The server stops after start but before the tap, so the failure comes at the import. It
        // gives code -1 with the connection message.
        server.stop()
        AuthenHost.tap(screen, card)
        val failed = host.awaitEnrolled()
        assertEquals(-1, failed.code)
        assertEquals(host.activity.getString(R.string.true_mess_error_connection), failed.errorMessage)
    }

    @Test
    fun theChipReadersPictureHolderSurvivesSerializationWithoutAPicture() {
        // Round-trips a SerializableBitmap holding null through Java serialization; reading it
        // back must give a null bitmap.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(SerializableBitmap(null)) } }
        val back = ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).readObject() as SerializableBitmap
        assertNull(back.bitmap)
    }

    // (the device's NFC adapter is the app's for the whole test: one device a test)

    @Test
    fun withNfcOffNoScreenOpens() {
        // NFC hardware is present but switched off: startEnroll delivers 103 before returning and
        // opens no screen.
        host = AuthenHost(server, nfcOn = false)
        host.startEnroll(AuthenHost.input("P6"))
        assertEquals(103, host.enrolled!!.code)
        assertEquals(null, shadowOf(host.activity).nextStartedActivity)
    }

    @Test
    fun withoutNfcNoScreenOpens() {
        // No NFC hardware: the result is 102, delivered at once, again with no screen.
        host = AuthenHost(server, nfc = false)
        host.startEnroll(AuthenHost.input("P7"))
        assertEquals(102, host.enrolled!!.code)
        assertEquals(null, shadowOf(host.activity).nextStartedActivity)
    }
}
