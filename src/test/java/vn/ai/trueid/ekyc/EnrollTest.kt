package vn.ai.trueid.ekyc

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.Image
import android.nfc.NfcAdapter
import android.os.Looper
import android.util.Size
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import chip.IcaoChip
import chip.RealIsoDep
import chip.RealTagTechnology
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.nio.ByteBuffer
import java.time.Duration
import net.sf.scuba.data.Gender
import org.jmrtd.lds.icao.MRZInfo
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers
import server.AuthenEndpoints
import server.StubServer
import unnamed.CameraQrFragment
import unnamed.ScanState
import vn.ai.trueid.ekyc.activity.TrueIDActivity
import vn.ai.trueid.ekyc.models.EnrollInput
import vn.ai.trueid.ekyc.models.EnrollResult

/**
 * startFaceEnroll as a host runs it: the NFC check, the QR step, the chip read (the card's chip is
 * IcaoChip, its tag sent by Android's foreground dispatch) and the import, to the EnrollResult.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealIsoDep::class, RealTagTechnology::class])
class EnrollTest {
    private lateinit var server: StubServer
    private lateinit var host: Activity
    private var result: EnrollResult? = null

    // a CCCD of someone born on 5 March 1990: it expires on the 40th birthday
    private val card = card("090012345")

    private fun card(documentNumber: String) = IcaoChip.issue(MRZInfo("P", "VNM", "NGUYEN", "VAN A", documentNumber,
        "VNM", "900305", Gender.MALE, "300305", ""), byteArrayOf(-1, -40, -1, -39), "NGUYEN VAN A")

    @Before
    fun setUp() {
        server = StubServer.start(0)
    }

    @After
    fun tearDown() {
        AuthenticationID.selfStop()
        server.stop()
    }

    /** The host app, on a device with NFC hardware or without, switched on or off. */
    private fun host(nfc: Boolean = true, on: Boolean = true) {
        ShadowNfcAdapter.setNfcHardwareExists(nfc)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, nfc)
        host = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light) }.setup().get()
        if (nfc) shadowOf(NfcAdapter.getDefaultAdapter(host)).setEnabled(on)
        AuthenticationID.configure(host, JSONObject()
            .put("domain", server.baseUrl()).put("accesstokenEndPoint", AuthenEndpoints.TOKEN)
            .put("enrollEndPoint", AuthenEndpoints.ENROLL).put("authenEndPoint", AuthenEndpoints.AUTHEN)
            .put("appId", "app").put("appSecret", "secret").put("maxRetry", 3)
            .put("primaryColor", "#1780DE").put("secondaryColor", "#1780DE").put("errorColor", "#FF6234")
            .put("textColor", "#000000").put("backgroundColor", "#FFFFFF").put("closeColor", "#1780DE"))
    }

    private fun startEnroll(input: EnrollInput) = AuthenticationID.startFaceEnroll(host, input, object : EnrollListener {
        override fun onComplete(res: EnrollResult?) {
            result = res
        }
    })

    private fun enroll(input: EnrollInput): ActivityController<TrueIDActivity> {
        host()
        startEnroll(input)
        val screen = Robolectric.buildActivity(TrueIDActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    private fun click(screen: ActivityController<TrueIDActivity>, id: Int) {
        screen.get().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The card comes into the field: Android sends its tag to the foreground dispatch's intent. */
    private fun tap(screen: ActivityController<TrueIDActivity>, chip: IcaoChip) {
        val dispatch = shadowOf(NfcAdapter.getDefaultAdapter(host)).intent
        dispatch.send(screen.get(), 0, Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, chip.tag()))
        screen.newIntent(shadowOf(screen.get()).nextStartedActivity)
    }

    /** Lets the app's threads and the clock run (CameraX's start retries on delays) until done. */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun awaitResult(): EnrollResult {
        await { result != null }
        return result!!
    }

    @Test
    fun theChipReadAndImportedEnrolsThePerson() {
        val screen = enroll(EnrollInput("P1", "001090012345", "R1", "05031990", "05032030", 0, 0, "T1"))
        click(screen, R.id.btnStart)
        tap(screen, card)
        val enrolled = awaitResult()
        assertEquals(1, enrolled.code)
        assertEquals("090012345", JSONObject(enrolled.enrollResult).getString("documentNumber"))
        assertEquals("P1", JSONObject(enrolled.enrollResult).getString("personId"))
        assertTrue(screen.get().isFinishing)
    }

    // ---- the QR step: the card's QR code gives the chip's key ----

    /** The camera's frame: the QR code printed on the card, as the Y plane of a YUV image. */
    private fun qrFrame(text: String): ImageProxy {
        val width = 480
        val height = 640
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val y = ByteArray(width * height) { -1 }
        for (row in 0 until 200) for (col in 0 until 200) {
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
        val chroma = ByteArray(width * height / 4) { -128 }
        return object : ImageProxy {
            override fun close() {}
            override fun getCropRect() = Rect(0, 0, width, height)
            override fun setCropRect(rect: Rect?) {}
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getHeight() = height
            override fun getWidth() = width
            override fun getPlanes() = arrayOf(plane(y, width), plane(chroma, width / 2), plane(chroma, width / 2))
            override fun getImageInfo() = info
            override fun getImage(): Image? = null
        }
    }

    /** The QR step with the back camera (its permission granted, as CameraX finds it) sending this frame. */
    private fun scanQr(text: String): ActivityController<TrueIDActivity> {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
            .addOutputSize(ImageFormat.YUV_420_888, Size(640, 480)).addOutputSize(ImageFormat.PRIVATE, Size(640, 480)).build())
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        val screen = enroll(EnrollInput("P2", "", "R2", "", "", 0, 0, "T2"))
        val qr = screen.get().supportFragmentManager.findFragmentById(R.id.container) as CameraQrFragment
        await { qr.imageAnalysis != null }
        // no camera runs here: the frames go to the fragment's own analyzer, the first only arming it
        val analyzer = ReflectionHelpers.getField<ImageAnalysis.Analyzer>(qr.imageAnalysis, "mSubscribedAnalyzer")
        repeat(2) { analyzer.analyze(qrFrame(text)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return screen
    }

    @Test
    fun withoutAUsableIdNumberTheCardsQrCodeGivesTheChipKey() {
        val screen = scanQr("001090012345|123456789|NGUYEN VAN A|05031990|Nam|HA NOI|01012021")
        click(screen, R.id.btnStart)
        tap(screen, card)
        assertEquals("090012345", JSONObject(awaitResult().enrollResult).getString("documentNumber"))
    }

    @Test
    fun aQrCodeWithoutTheOldIdNumberHasTheBirthDateThird() {
        scanQr("001090012345|NGUYEN VAN A|05031990|Nam|HA NOI|01012021")
        val key = ScanState.mrzInfo!!
        assertEquals("090012345", key.documentNumber)
        assertEquals("900305", key.dateOfBirth)
        // the expiry is the next 25th/40th/60th birthday
        assertEquals("300305", key.dateOfExpiry)
    }

    // ---- how the chip step ends ----

    @Test
    fun aChipThatRefusesTheKeyLocksOutAfterTheLastRetry() {
        val screen = enroll(EnrollInput("P3", "001090012345", "R3", "05031990", "05032030", 0, 0, "T3"))
        click(screen, R.id.btnStart)
        repeat(3) {
            tap(screen, card("090099999"))
            await { screen.get().findViewById<View>(R.id.btnTry).visibility == View.VISIBLE }
            click(screen, R.id.btnTry)
        }
        assertEquals(302, awaitResult().code)
    }

    @Test
    fun aDocumentNumberShorterThanNineEndsWith101() {
        val screen = enroll(EnrollInput("P4", "00112345    ", "R4", "05031990", "05032030", 0, 0, "T4"))
        click(screen, R.id.btnStart)
        tap(screen, card)
        assertEquals(101, awaitResult().code)
    }

    @Test
    fun anImportThatCantReachTheServerEndsWithTheNetworkError() {
        val screen = enroll(EnrollInput("P5", "001090012345", "R5", "05031990", "05032030", 0, 0, "T5"))
        click(screen, R.id.btnStart)
        server.stop()
        tap(screen, card)
        val failed = awaitResult()
        assertEquals(-1, failed.code)
        assertEquals(host.getString(R.string.true_mess_error_connection), failed.errorMessage)
    }

    // (the device's NFC adapter is the app's for the whole test: one device a test)

    @Test
    fun withNfcOffNoScreenOpens() {
        host(on = false)
        startEnroll(EnrollInput("P6", "001090012345", "R6", "05031990", "05032030"))
        assertEquals(103, result!!.code)
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }

    @Test
    fun withoutNfcNoScreenOpens() {
        host(nfc = false)
        startEnroll(EnrollInput("P7", "001090012345", "R7", "05031990", "05032030"))
        assertEquals(102, result!!.code)
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }
}
