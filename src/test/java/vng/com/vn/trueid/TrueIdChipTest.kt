/*
 * Drives TrueID's chip flow end to end under Robolectric. A stub server answers the SDK's calls, a
 * plain host activity starts the SDK screen, and test-made camera frames, recognized MRZ text and
 * an in-memory chip tag are handed to that screen the way CameraX, ML Kit and Android's NFC
 * dispatch would hand them over. Each test picks the step list through configure and starts the
 * flow with TrueID.startNFC or TrueID.start. It then lets the main looper and the background
 * threads run until the listener or TrueIdSessionState shows an outcome, and checks the result,
 * the server's session and the screen. setUp puts NFC hardware, the host and a QR-then-chip
 * configuration in place, and tearDown stops CameraX, then the SDK, then the server.
 */
package vng.com.vn.trueid

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect
import android.media.Image
import android.nfc.NfcAdapter
import android.os.Looper
import android.view.View
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.camera.lifecycle.ProcessCameraProvider
import chip.IcaoChip
import chip.RealIsoDep
import chip.RealTagTechnology
import com.google.android.gms.tasks.Tasks
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.common.internal.MlKitInitProvider
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.text.Text
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import net.sf.scuba.data.Gender
import net.sf.scuba.tlv.TLVUtil
import org.jmrtd.PassportService
import org.jmrtd.lds.icao.MRZInfo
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
import org.robolectric.shadows.ShadowNfcAdapter
import server.StubServer
import vn.ai.trueid.ekyc.models.NFCStatus
import vng.com.vn.trueid.activity.TrueIDActivity
import vng.com.vn.trueid.models.ConfigInfo
import vng.com.vn.trueid.models.Decision
import vng.com.vn.trueid.models.NfcInfo
import vng.com.vn.trueid.models.NfcResult
import vng.com.vn.trueid.models.VerificationResult
import vng.com.vn.trueid.utils.facedetector.GraphicOverlay

/** TrueID's chip steps: the QR and MRZ scans that give the chip key, the chip read (SCANNFC), TrueID.startNFC. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealIsoDep::class, RealTagTechnology::class])
class TrueIdChipTest {
    /**
     * Its base URL serves as both the API host and the OAuth host in configure, and its sessions
     * are read back by request id.
     */
    private lateinit var server: StubServer
    private lateinit var host: Activity
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Kept only so tearDown can shut the camera provider down; it stays null in tests that never
     * open the screen, and the shutdown then does nothing.
     */
    private var cameraX: ListenableFuture<ProcessCameraProvider>? = null
    /**
     * Set by listener; null means startNFC has not completed yet, which is what the tests poll on.
     */
    private var nfcResult: NfcResult? = null

    // the card: its QR (id, old id, name, birth date, gender, address, issue date) and its chip, under the same key
    private val mrz = MRZInfo.createTD1MRZInfo("ID", "VNM", "090012345", "001090012345", "900305", Gender.MALE, "300305", "VNM", "", "NGUYEN", "VAN A")
    /**
     * Seven '|'-separated fields. The tests expect the chip key taken from it to match mrz: the
     * 12-digit id 001090012345 ends in document number 090012345, and birth date 05031990 becomes
     * 900305.
     */
    private val qr = "001090012345|123456789|Nguyen Van A|05031990|Nam|Ha Noi|01012021"
    /**
     * Stored as DG13 by IcaoChip.issue. The tests expect full_name and address to come back with
     * their accents, and ethnic, religion, features, father_name, mother_name and old_idnumber to
     * come back as nation, religion, character, fatherName, motherName and previousNumber.
     */
    private val details = "full_name=Nguyễn Văn A\naddress=Hà Nội\ngiven_date=01/01/2021\nethnic=Kinh\nreligion=Không\n" +
        "features=Nốt ruồi dưới mắt trái\nfather_name=Nguyễn Văn B\nmother_name=Trần Thị C\nold_idnumber=123456789"
    /**
     * The image bytes put into DG2; results carry them back Base64-encoded.
     */
    private val face = byteArrayOf(-1, -40, -1, -39, 7)

    @Before
    fun setUp() {
        server = StubServer.start(0)
        // Both the adapter's hardware flag and the NFC system feature are turned on;
        // startNfcWithoutNfcEndsAtOnce later clears only the hardware flag.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The default flow is QR scan, then chip read; tests that need another order call
        // configure again before starting.
        configure("[\"SCANQR\",\"SCANNFC\"]")
    }

    @After
    fun tearDown() {
        // The provider's shutdown is awaited for at most 10 seconds; get throws if it takes
        // longer, which fails the test.
        cameraX?.get()?.shutdownAsync()?.get(10, TimeUnit.SECONDS)
        TrueID.selfStop()
        server.stop()
    }

    /**
     * stepVerification is a JSON array carried as a string inside the JSON config, so its quotes
     * are escaped: ["SCANQR","SCANNFC"] is written as "[\"SCANQR\",\"SCANNFC\"]". The lock-out
     * test counts on maxRetry being 2.
     */
    private fun configure(steps: String) = TrueID.configure(host,
        ConfigInfo(server.baseUrl(), "/ekyc/v1.2", server.baseUrl(), "/v1/oauth", "app-1", "secret-1"),
        """{"isLockSimulator": false, "maxRetry": 2, "stepVerification": "${steps.replace("\"", "\\\"")}"}""")

    private val listener = object : TrueIDNFCListener {
        override fun completion(result: NfcResult) {
            nfcResult = result
        }
    }

    private fun nfc(enabled: Boolean) = shadowOf(NfcAdapter.getDefaultAdapter(host)).setEnabled(enabled)

    /** startNFC, and its screen as Android starts it. */
    private fun startNfc(): ActivityController<TrueIDActivity> {
        // With NFC off, startNFC ends at once with code 103 and opens no screen, so it is enabled
        // first.
        nfc(true)
        TrueID.startNFC(host, listener)
        // startNFC only starts the SDK's activity from host; open builds the screen from that
        // intent.
        return open()
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then; with 0 it runs only
     * what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Polls for up to 20 s of wall time, alternating 20 ms of looper time with 20 ms of real
     * sleep. CameraX, the analyzer executor, the chip read and the server work on other threads
     * that post back to the main looper. A last idle runs what the final poll posted, and the
     * assertion fails the test if the condition never held.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            idle(20)
            Thread.sleep(20)
        }
        idle()
        assertTrue(done())
    }

    /** The SDK's screen as Android starts it, with the device's back camera up in CameraX. */
    private fun open(): ActivityController<TrueIDActivity> {
        addBackCamera(app)
        // nextStartedActivity hands over, and consumes, the intent that startNFC or start sent
        // from host, so its extras reach the screen.
        val screen = Robolectric.buildActivity(TrueIDActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // ProcessCameraProvider.getInstance gives the process-wide provider, the same one the
        // screen binds to, so tearDown can shut it down.
        cameraX = ProcessCameraProvider.getInstance(app)
        // the screen binds its use cases once CameraX is up
        waitFor { field(step(screen)!!, CameraFragment::class.java, "imageAnalysis") != null }
        return screen
    }

    /**
     * The shown step is whichever fragment sits in R.id.container; this is null until one is
     * added.
     */
    private fun step(screen: ActivityController<TrueIDActivity>) = screen.get().supportFragmentManager.findFragmentById(R.id.container)

    /**
     * getDeclaredField finds only fields declared on type itself. A private field of a base class
     * therefore needs that base class here, as with CameraFragment's imageAnalysis read from the
     * scan fragment in front.
     */
    private fun field(o: Any, type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }.get(o)

    /** Hands a frame to the analyzer the screen gave CameraX, on its executor, as the camera does. */
    private fun deliver(screen: ActivityController<TrueIDActivity>, frame: ImageProxy) {
        // The use case the fragment bound. Its private subscribed analyzer and executor are what
        // CameraX calls for each camera frame.
        val analysis = field(step(screen)!!, CameraFragment::class.java, "imageAnalysis")!!
        val analyzed = CountDownLatch(1)
        (field(analysis, ImageAnalysis::class.java, "mSubscribedAnalyzerExecutor") as Executor).execute {
            (field(analysis, ImageAnalysis::class.java, "mSubscribedAnalyzer") as ImageAnalysis.Analyzer).analyze(frame)
            // Reached only if analyze returns; if it throws, the latch stays at 1 and waitFor
            // fails after 20 s.
            analyzed.countDown()
        }
        waitFor { analyzed.count == 0L }
    }

    /** A frame of the camera (upright, 480x640), the QR code in its middle. */
    private fun qrFrame(text: String): Frame {
        // Dark modules of the 240x240 matrix become luma 0 and every other pixel -1 (255
        // unsigned), so the code sits on white.
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        // Index to pixel: column it % 480 and row it / 480, shifted by 120 and 200 to centre the
        // 240 square in 480x640. Pixel 200*480+120 = 96120 maps to module (0, 0), and module (239,
        // 239) lands at column 359, row 439.
        return Frame(ByteArray(480 * 640) { val x = it % 480 - 120; val y = it / 480 - 200
            if (x in 0 until 240 && y in 0 until 240 && code[x, y]) 0 else -1 })
    }

    private fun scanQr(screen: ActivityController<TrueIDActivity>, text: String) {
        deliver(screen, qrFrame(text))
        // 600 ms of looper time lets work the scan step posts with a delay run; afterwards the
        // tests expect the chip step on screen.
        idle(600)
    }

    /** The card comes into the field: Android sends the tag through the foreground dispatch to the screen. */
    private fun present(screen: ActivityController<TrueIDActivity>, card: IcaoChip) {
        // The PendingIntent the screen gave to enableForegroundDispatch. Sending it with
        // ACTION_TECH_DISCOVERED and the tag is how Android dispatches a discovered tag.
        val dispatch = shadowOf(NfcAdapter.getDefaultAdapter(host)).intent
        dispatch.send(screen.get(), 0, Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card.tag()))
        // Sending the PendingIntent only records a started activity; newIntent then delivers it to
        // the running screen's onNewIntent.
        screen.newIntent(shadowOf(screen.get()).nextStartedActivity)
    }

    private fun click(screen: ActivityController<TrueIDActivity>, id: Int) {
        screen.get().findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Throws ClassCastException unless the chip step is on screen.
     */
    private fun sheet(screen: ActivityController<TrueIDActivity>) = (step(screen) as NfcReadFragment).bottomSheet

    /** The card's QR scanned, then the chip step started: its sheet waits for the card. */
    private fun startReading(screen: ActivityController<TrueIDActivity>) {
        scanQr(screen, qr)
        assertTrue(step(screen) is NfcReadFragment)
        // The chip read is started from this button, and the tests present the card only after it.
        click(screen, R.id.btnStart)
    }

    @Test
    fun startNfcReadsTheChipUnderTheQrKeyAndEndsWithItsData() {
        val screen = startNfc()
        startReading(screen)
        // The chip's MRZ matches the QR's key, so access control succeeds and every file can be
        // read.
        present(screen, IcaoChip.issue(mrz, face, details))
        waitFor { nfcResult != null }

        val result = nfcResult!!
        // Code 1 is a completed read. Name and address keep DG13's accents, unlike the MRZ's
        // NGUYEN VAN A; birth date 900305 comes out as 05/03/1990; the face is DG2's bytes in
        // Base64.
        assertEquals(1, result.code)
        assertEquals("Nguyễn Văn A", result.nfcInfo!!.name)
        assertEquals("001090012345", result.nfcInfo!!.cardNumber)
        assertEquals("05/03/1990", result.nfcInfo!!.dateOfBirth)
        assertEquals("Hà Nội", result.nfcInfo!!.address)
        assertEquals(java.util.Base64.getEncoder().encodeToString(face), result.nfcInfo!!.faceImage)
        assertEquals("Reading the chip 100%", sheet(screen).message.text.toString())
        // The stub server keeps one session per request id, and both the QR text and the chip's id
        // number were uploaded to it.
        val session = server.session(TrueIdApi.actions.requestId)!!
        assertEquals(qr, session["qr"])
        assertEquals("001090012345", (session["chip"] as Map<*, *>)["nfc_idnumber"])
        assertTrue(screen.get().isFinishing)
        screen.destroy()
    }

    @Test
    fun startRunsThroughTheFrontQrAndChipStepsToTheVerificationResult() {
        var result: VerificationResult? = null
        // FRONT comes first here, so the QR step follows the card capture.
        configure("[\"FRONT\",\"SCANQR\",\"SCANNFC\"]")
        nfc(true)
        TrueID.start(host, object : TrueIDListener {
            override fun completion(result1: VerificationResult) {
                result = result1
            }
        })
        val screen = open()
        // the front of the chip ID card, its QR code on it, then the QR step's camera
        val cardFlow = TrueIDCardFlowTest()
        cardFlow.capture(screen.get(), qr)
        // The QR step binds its own analysis use case, so the QR frame is delivered only once that
        // is in place.
        waitFor { (step(screen) as? QrScanFragment)?.let { field(it, CameraFragment::class.java, "imageAnalysis") } != null }
        startReading(screen)
        present(screen, IcaoChip.issue(mrz, face, details))
        waitFor { result != null }

        assertEquals(1, result!!.code)
        assertEquals(Decision(1, "ACCEPT"), result!!.decision)
        // the chip check's whole person, as complete gives it back
        val person = result!!.nfcInfo!!
        assertEquals("Nguyễn Văn A", person.name)
        assertEquals(mrz.toString().trim(), person.mrz)
        assertEquals(java.util.Base64.getEncoder().encodeToString(face), person.faceImage)
        assertEquals(listOf("VNM", "Kinh", "Không", "Nốt ruồi dưới mắt trái", "Nguyễn Văn B", "Trần Thị C", "123456789"),
            listOf(person.nationality, person.nation, person.religion, person.character, person.fatherName, person.motherName, person.previousNumber))
        idle()
        assertTrue(screen.get().isFinishing)
        screen.destroy()
    }

    // the rules the chip steps rest on: the chip key from the QR text and from the MRZ lines, the read's
    // retries and lock-out, what the server finds in the chip data, and NFC missing or off

    @Test
    fun aQrWithoutTheOldIdNumberGivesTheChipKeyFromItsThirdField() {
        val screen = startNfc()
        val noOldId = "001090012345||Nguyen Van A|05031990|Nam|Ha Noi|01012021"
        scanQr(screen, noOldId)
        // The key lands in TrueIdSessionState after the QR scan. With the old id empty, the
        // document number is still 090012345, the last nine digits of 001090012345, and 05031990
        // still becomes 900305.
        val key = TrueIdSessionState.mrzInfo!!
        assertEquals("090012345", key.documentNumber)
        assertEquals("900305", key.dateOfBirth)
        // valid until the 40th birthday
        assertEquals("300305", key.dateOfExpiry)
        // The transaction id is the whole QR text.
        assertEquals(noOldId, TrueIdSessionState.transactionId)
        assertTrue(step(screen) is NfcReadFragment)
        screen.destroy()
    }

    @Test
    fun mrzLinesGiveTheChipKey() {
        // Android creates the manifest's providers when the process starts; ML Kit's sets up ML Kit
        if (runCatching { MlKitContext.getInstance() }.isFailure) {
            Robolectric.setupContentProvider(MlKitInitProvider::class.java, "com.dalvovo.ekycvideouploading.mlkitinitprovider")
        }
        // SCANMRZ replaces the QR step, so the first fragment is MrzScanFragment.
        configure("[\"SCANMRZ\",\"SCANNFC\"]")
        val screen = startNfc()
        val fragment = step(screen) as MrzScanFragment
        // the lines the recognizer reads (its native code can't load here), handed to the screen's
        // processor as the recognizer's task does
        val lines = mrz.toString().trim().lines()
        val box = Rect(0, 0, 300, 20)
        val corners = listOf(Point(0, 0), Point(300, 0), Point(300, 20), Point(0, 20))
        val text = Text(lines.joinToString("\n"), listOf(Text.TextBlock(lines.joinToString("\n"), box, corners, "und", null,
            lines.map { Text.Line(it, box, corners, "und", null, listOf(Text.Element(it, box, corners, "und", null, 0f, 1f, emptyList<Any>())), 0f, 1f) })))
        val processor = field(fragment, MrzScanFragment::class.java, "mrzProcessor") as TextRecProcessor
        // addListeners is a member extension of TextRecProcessor and can only be called with the
        // processor as receiver. A Task that already holds the Text runs the processor's success
        // path.
        with(processor) { Tasks.forResult<Text>(text).addListeners(screen.get().findViewById<GraphicOverlay>(R.id.graphicOverlay), null, false, 0L) }
        idle(100)
        val key = TrueIdSessionState.mrzInfo!!
        // The same key the QR gives: document number, birth date and expiry.
        assertEquals(listOf("090012345", "900305", "300305"), listOf(key.documentNumber, key.dateOfBirth, key.dateOfExpiry))
        assertTrue(step(screen) is NfcReadFragment)
        screen.destroy()
    }

    @Test
    fun aChipThatRefusesTheKeyIsRetriedUntilTheLockOut() {
        val screen = startNfc()
        startReading(screen)
        // another card: its chip takes no key from this QR
        val other = IcaoChip.issue(MRZInfo.createTD1MRZInfo("ID", "VNM", "090054321", "", "920101", Gender.FEMALE, "320101", "VNM", "", "TRAN", "THI B"), face, "")
        // Two attempts, matching maxRetry 2 from configure. Each one fails access control and
        // shows the retry button and message, and nfcResult stays null until the second retry is
        // clicked.
        for (attempt in 1..2) {
            present(screen, other)
            waitFor { screen.get().findViewById<View>(R.id.btnTry).visibility == View.VISIBLE }
            assertEquals("Couldn't read the chip. Hold the card still and try again", sheet(screen).message.text.toString())
            assertNull(nfcResult)
            click(screen, R.id.btnTry)
        }
        // 302 is what the lock-out reports once the retries run out.
        assertEquals(302, nfcResult!!.code)
        screen.destroy()
    }

    @Test
    fun chipDataThatTheSodDoesNotVouchForIsReportedFake() {
        val screen = startNfc()
        startReading(screen)
        val forged = IcaoChip.issue(mrz, face, details)
        @Suppress("UNCHECKED_CAST")
        val files = field(forged, IcaoChip::class.java, "files") as MutableMap<Short, ByteArray>
        // Wrapped under the same 0x6D tag issue uses, so only the file's content differs.
        files[PassportService.EF_DG13] = TLVUtil.wrapDO(0x6D, "full_name=Someone Else".toByteArray())
        present(screen, forged)
        waitFor { nfcResult != null }
        // No data comes back, and the session state records the forgery.
        assertNull(nfcResult!!.nfcInfo)
        assertEquals(NFCStatus.FAKE_DETECTED.state, TrueIdSessionState.nfcStatus)
        screen.destroy()
    }

    @Test
    fun startNfcWithNfcOffEndsAtOnce() {
        nfc(false)
        TrueID.startNFC(host, listener)
        // 103 arrives through the listener before startNFC returns, and no screen is started.
        assertEquals(103, nfcResult!!.code)
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun startNfcWithoutNfcEndsAtOnce() {
        ShadowNfcAdapter.setNfcHardwareExists(false)
        // Without hardware the code is 102 instead, even though setUp turned the NFC feature on.
        TrueID.startNFC(host, listener)
        assertEquals(102, nfcResult!!.code)
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun aFailedReadsResultKeepsWhatWasReadInItsJson() {
        // 101 marks a failed read, yet toJson still writes the nfcInfo it was given.
        val json = NfcResult(NfcInfo(cardNumber = "001090012345", name = "Nguyen Van A"), 101, "NFC error").toJson()
        assertEquals("Nguyen Van A", json.getJSONObject("nfcInfo").getString("name"))
    }

    /** A YUV_420_888 camera frame, upright, from its luminance (480x640). */
    private class Frame(private val luma: ByteArray) : ImageProxy {
        /**
         * Quarter-size U and V planes (240x320) filled with -128, which is 128 unsigned, the mid
         * value, so the frame has no colour beyond its luma.
         */
        private val chroma = ByteArray(480 * 640 / 4) { -128 }
        private val strides = intArrayOf(480, 240, 240)
        private val bytes = arrayOf(luma, chroma, chroma)

        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = Array(3) {
            object : ImageProxy.PlaneProxy {
                override fun getRowStride() = strides[it]
                override fun getPixelStride() = 1
                /**
                 * A fresh wrapper on each call starts at position 0, so each reader sees the whole
                 * plane.
                 */
                override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes[it])
            }
        }

        /**
         * No android.media.Image stands behind the frame, so anything asking for one gets null.
         */
        override fun getImage(): Image? = null
        /**
         * close does nothing, so a frame closed by the analyzer can still be read.
         */
        override fun close() {}
        override fun getCropRect() = Rect(0, 0, 480, 640)
        override fun setCropRect(rect: Rect?) {}
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = 640
        override fun getWidth() = 480
        override fun getImageInfo(): ImageInfo = object : ImageInfo {
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            override fun getTimestamp() = 0L
            override fun getRotationDegrees() = 0
            override fun populateExifData(exifBuilder: ExifData.Builder) {}
        }
    }
}
