/*
 * Runs the SDK's card flow end to end under Robolectric against a local StubServer, then checks
 * what reaches the listener and what the server recorded. Each test first calls start, which
 * configures TrueID with a step list, launches it from a plain host activity and builds
 * TrueIDActivity from the intent the host fired. Then capture feeds a synthetic camera picture
 * into the current card screen, and ocrForm waits for the review form. The fields server, host,
 * controller and results are shared by every helper and reset per test. tearDown clears the
 * process-wide token, destroys the activity, shuts CameraX down and stops the server, so no state
 * leaks into the next test.
 */
package vng.com.vn.trueid

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.EOFException
import java.lang.reflect.Type
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Converter
import retrofit2.Retrofit
import server.StubServer
import vng.com.vn.trueid.activity.TrueIDActivity
import vng.com.vn.trueid.models.ConfigInfo
import vng.com.vn.trueid.models.Decision
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.models.VerificationResult
import vng.com.vn.trueid.networks.ApiClient
import vng.com.vn.trueid.utils.Helpers
import vng.com.vn.trueid.views.CardMaskView

/** TrueID's card flow: front and back captured and verified, the OCR review, the complete call, and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class TrueIDCardFlowTest {
    private lateinit var server: StubServer
    private lateinit var host: Activity
    /**
     * Null until the first start; kept so start and tearDown can destroy the previous
     * TrueIDActivity before another is built.
     */
    private var controller: ActivityController<TrueIDActivity>? = null
    /**
     * Every result the listener received, in arrival order; tests wait on its size to know a
     * session ended and use single() to prove exactly one result came.
     */
    private val results = mutableListOf<VerificationResult>()

    /** The text of the QR code on the front of a chip ID card. */
    val qr = "079090001234|123456789|Nguyen Van An|15041990|Nam|12 Tran Hung Dao, Ha Noi|20082021"

    @Before
    fun setUp() {
        server = StubServer.start(0)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        addBackCamera(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        // TrueID.accessToken is process-wide, so a value a test sets (such as "revoked") would
        // otherwise reach the next test.
        TrueID.accessToken = ""
        controller?.destroy()
        // Waits up to 10 seconds for the CameraX provider to shut down, so the next test's screen
        // binds a camera from a fresh provider.
        ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get().shutdownAsync().get(10, TimeUnit.SECONDS)
        server.stop()
    }

    /**
     * Destroys any earlier activity first, which lets one test run two sessions in a row; steps is
     * JSON array text, and the large default maxRetry keeps refusals from ending a session unless
     * a test asks for it.
     */
    private fun start(steps: String, editOcr: Boolean = true, maxRetry: Int = 1000): TrueIDActivity {
        controller?.destroy()
        // stepVerification is itself a JSON string that holds an array, which is why callers pass
        // the step names with escaped quotes.
        TrueID.configure(host, ConfigInfo(server.baseUrl(), "/ekyc/v1.2", server.baseUrl(), "/v1/oauth", "app-1", "secret-1"),
            """{"isLockSimulator": false, "allowEditOcr": $editOcr, "maxRetry": $maxRetry, "stepVerification": "$steps"}""")
        TrueID.start(host, object : TrueIDListener {
            override fun completion(result: VerificationResult) {
                results += result
            }
        })
        // TrueID.start only fires an intent from the host; Robolectric does not launch it, so the
        // activity is built and set up from that intent here.
        controller = Robolectric.buildActivity(TrueIDActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        return controller!!.get()
    }

    /**
     * Polls up to 1500 rounds: each advances the main looper clock by 20 ms so posted UI work
     * runs, then sleeps 10 ms of real time so network threads can answer; fails naming what never
     * happened.
     */
    fun waitUntil(what: String, condition: () -> Boolean) {
        for (i in 0 until 1500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /**
     * The fragment currently shown in the container, or null when none is there.
     */
    val TrueIDActivity.screen get() = supportFragmentManager.findFragmentById(R.id.container)

    fun ocrForm(activity: TrueIDActivity): View {
        // Waits for both the review fragment and the progress dialog's removal, so the form's
        // fields are filled before a test reads them.
        waitUntil("the OCR review") { activity.screen is OcrInfoFragment && ProgressDialogHelper.progressDialog == null }
        return activity.screen!!.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** A camera picture of the card lying in the screen's frame (the screen's size times scale), with the QR code given on it. */
    private fun picture(mask: CardMaskView, qrText: String?, dark: Boolean, scale: Int): Bitmap {
        // The bitmap is the mask view's size times scale; with scale 2 a 540 by 960 mask gives a
        // 1080 by 1920 picture.
        val w = mask.width * scale
        val h = mask.height * scale
        // Copies mask.frame before scaling, so the view's own rect is left unchanged; a frame left
        // of 40 becomes 80 at scale 2.
        val f = RectF(mask.frame).apply { set(left * scale, top * scale, right * scale, bottom * scale) }
        // Fills the whole picture with one colour; a dark picture stays uniform, with no brighter
        // card area painted in.
        val pixels = IntArray(w * h) { if (dark) 0xFF080808.toInt() else 0xFF505A64.toInt() }
        // Only a light picture gets the card: every pixel inside the scaled frame is painted a
        // brighter colour.
        if (!dark) for (y in f.top.toInt() until f.bottom.toInt())
            for (x in f.left.toInt() until f.right.toInt()) pixels[y * w + x] = 0xFFC0CCD8.toInt()
        if (qrText != null) {
            // The code's side is 60% of the frame height; a 300 px tall frame gives a 180 px code,
            // placed 8 px in from the frame's right edge and centred vertically.
            val size = (f.height() * 0.6f).toInt()
            val code = QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, size, size)
            val left = f.right.toInt() - size - 8
            val top = f.centerY().toInt() - size / 2
            // Each set module of the matrix becomes a black pixel at row-major index (top + y) * w
            // + left + x.
            for (y in 0 until size) for (x in 0 until size) if (code[x, y]) pixels[(top + y) * w + left + x] = Color.BLACK
        }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, w, 0, 0, w, h) }
    }

    /** On a card screen: the take-photo button is there, the camera hands over its picture, and the user uses it. */
    fun capture(activity: TrueIDActivity, qrText: String?, dark: Boolean = false, scale: Int = 2): CardCaptureFragment {
        // Waits until the mask view is laid out with a non-zero width, because the picture's size
        // is taken from it.
        waitUntil("a card screen") { ((activity.screen as? CardCaptureFragment)?.uiBinding?.cardMaskView?.width ?: 0) > 0 }
        val screen = activity.screen as CardCaptureFragment
        val ui = screen.uiBinding!!
        assertEquals(View.VISIBLE, ui.btnTakePhoto.visibility)
        // Hands the bitmap straight to the screen, as the camera would, so no real capture takes
        // place.
        screen.showCapturedBitmap(picture(ui.cardMaskView, qrText, dark, scale))
        // Runs the posted UI updates so the use-this-photo button is shown before it is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, ui.btnUseThisPhoto.visibility)
        ui.btnUseThisPhoto.performClick()
        return screen
    }

    @Test
    fun frontBackAndTheReviewedFieldsReachTheListener() {
        val activity = start("""[\"FRONT\",\"BACK\"]""")
        // EDITOCR is added after the requested steps because allowEditOcr defaults to true in
        // start.
        assertEquals(listOf("FRONT", "BACK", "EDITOCR"), activity.viewModel.screenOrder)
        capture(activity, qr)
        waitUntil("the back") { activity.screen is BackSideFragment }
        // the card's token and type are kept
        assertEquals((server.session(TrueIdApi.requestId)!!["front"] as Map<*, *>)["id_card_token"], TrueIdSessionState.sessionId)
        assertEquals(5, TrueIdSessionState.step)
        // taken at another resolution, so that its crop tells it from the front's
        capture(activity, null, scale = 3)

        val form = ocrForm(activity)
        // the card's own fields, read from its QR code, and its type from the front
        assertEquals("CCCD", form.text(R.id.ocrIdType))
        assertEquals("Nguyen Van An", form.text(R.id.ocrFullName))
        assertEquals("079090001234", form.text(R.id.ocrIDNumber))
        // The QR code's date digits are shown on the form with slashes.
        assertEquals("15/04/1990", form.text(R.id.ocrBirthDay))
        assertEquals("Male", form.text(R.id.ocrSex))
        assertEquals("20/08/2021", form.text(R.id.ocrDayOfIssue))
        // the user corrects the address
        form.findViewById<TextView>(R.id.ocrIDAddress).text = "34 Hang Bai, Ha Noi"
        form.findViewById<View>(R.id.btnContinue).performClick()
        waitUntil("the result") { results.isNotEmpty() }

        val result = results.single()
        // Code 1 with an ACCEPT decision is what the complete call returns for a card whose fields
        // match what the server read.
        assertEquals(1, result.code)
        assertEquals("34 Hang Bai, Ha Noi", result.idInfo!!.address)
        assertEquals("Nguyen Van An", result.idInfo!!.fullname)
        assertEquals(Decision(1, "ACCEPT"), result.decision)
        assertTrue(result.ekycResult!!.containsKey("kyc_result"))
        // the token and the request were made for this session, and the server kept what it was sent
        val session = server.session(result.requestId)!!
        assertEquals("app-1", session["client_id"])
        assertEquals("34 Hang Bai, Ha Noi", (session["complete"] as Map<*, *>)["address"])
        // the cropped pictures sent, in RawImage's order
        val front = session["front"] as Map<*, *>
        val back = session["back"] as Map<*, *>
        assertEquals(front["width"], result.rawImage!!.front!!.width)
        assertEquals(front["height"], result.rawImage!!.front!!.height)
        assertEquals(back["width"], result.rawImage!!.back!!.width)
        // The back was captured at scale 3 and the front at scale 2, so differing widths show each
        // crop was sent for its own side.
        assertTrue(front["width"] != back["width"])
        assertNull(result.rawImage!!.selfie)
        // After the listener is called, the activity has finished.
        assertTrue(activity.isFinishing)
    }

    // the rules the flow rests on

    @Test
    fun aRefusedCardShowsItsErrorAndIsRetakenUntilTheRetriesRunOut() {
        // maxRetry 2 means the second refusal uses up the retries.
        val activity = start("""[\"FRONT\",\"BACK\"]""", maxRetry = 2)
        val screen = capture(activity, null, dark = true)
        val ui = screen.uiBinding!!
        waitUntil("the refusal") { ui.errorView.visibility == View.VISIBLE }
        assertEquals("The image is too dark.", ui.errorMessage.text.toString())
        assertEquals(View.VISIBLE, ui.btnRetakePhoto.visibility)
        // A refused front leaves nothing stored for the session's front.
        assertNull(server.session(TrueIdApi.requestId)!!["front"])
        // Retake returns to the front card screen without reporting any result.
        ui.btnRetakePhoto.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screen is FrontCardFragment)
        assertTrue(results.isEmpty())

        // the second refusal is the last retry: the session ends locked out
        capture(activity, null, dark = true)
        waitUntil("the result") { results.isNotEmpty() }
        // Once the retries run out, the listener gets code 302 and the activity finishes.
        assertEquals(302, results.single().code)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun afterAnOcrErrorTheUserFillsTheFormByHand() {
        val activity = start("""[\"FRONT\"]""")
        // an older card: no QR code to read its fields from
        capture(activity, null)
        val form = ocrForm(activity)
        // With no QR code the name field starts empty, and the card is typed as CMND.
        assertEquals("", form.text(R.id.ocrFullName))
        assertEquals("CMND", TrueIdSessionState.idTypeName)

        form.findViewById<TextView>(R.id.ocrFullName).text = "Tran Thi Binh"
        form.findViewById<TextView>(R.id.ocrIDAddress).text = "5 Le Loi, Hue"
        form.findViewById<TextView>(R.id.ocrIDNumber).text = "123456789"
        // Months count from 0, so month 1 is February and the date is sent as 03/02/1985; month 6
        // gives 20/07/2010.
        pickDate(form, R.id.ocrBirthDay, 1985, 1, 3)
        pickDate(form, R.id.ocrDayOfIssue, 2010, 6, 20)
        pickFemale(form)
        // Advances the main looper one second so work posted by the picks has run before Continue
        // is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        form.findViewById<View>(R.id.btnContinue).performClick()
        waitUntil("the result") { results.isNotEmpty() }

        val person = results.single().idInfo!!
        assertEquals(listOf("Tran Thi Binh", "123456789", "03/02/1985", "20/07/2010", "FEMALE"),
            listOf(person.fullname, person.idNumber, person.dob, person.doi, person.gender))
        // nothing on the card to hold the typed fields against
        assertEquals(Decision(0, "REVIEW"), results.single().decision)
    }

    /** On the OCR review: the user picks a date (month from 0) for the field in its picker. */
    private fun pickDate(form: View, field: Int, year: Int, month: Int, day: Int) {
        // Clicking the field opens a DatePickerDialog; the newest dialog is taken, set, and
        // confirmed with its positive button.
        form.findViewById<View>(field).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** On the OCR review: the user picks Female in the sex menu. */
    private fun pickFemale(form: View) {
        form.findViewById<View>(R.id.ocrViewSex).performClick()
        // Takes the list from the newest popup, whether it is a child with android.R.id.list or
        // the popup's content view itself.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<ListView>(android.R.id.list)
            ?: (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView)
        // Position 1 of the menu is Female, as the assertion below confirms.
        menu.performItemClick(menu.getChildAt(1), 1, menu.getItemIdAtPosition(1))
        assertEquals("Female", form.text(R.id.ocrSex))
    }

    @Test
    fun aBirthDateReadInAnotherFormIsShownAsReadAndTheSexPickedReachesComplete() {
        val activity = start("""[\"FRONT\"]""")
        // the card's QR gives its birth date with dashes and no sex the server knows
        capture(activity, "079090001234|123456789|Nguyen Van An|15-04-1990|X|12 Tran Hung Dao, Ha Noi|20082021")
        val form = ocrForm(activity)
        // A date read with dashes is shown as read, and an unknown sex value leaves the sex field
        // empty.
        assertEquals("15-04-1990", form.text(R.id.ocrBirthDay))
        assertEquals("", form.text(R.id.ocrSex))

        // Month 3 is April, so picking the date makes the complete call send 15/04/1990.
        pickDate(form, R.id.ocrBirthDay, 1990, 3, 15)
        pickFemale(form)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        form.findViewById<View>(R.id.btnContinue).performClick()
        waitUntil("the result") { results.isNotEmpty() }
        assertEquals("FEMALE", results.single().idInfo!!.gender)
        val sent = server.session(TrueIdApi.requestId)!!["complete"] as Map<*, *>
        assertEquals("15/04/1990", sent["dob"])
        // The server's recorded body holds numbers as doubles, so the female code compares as 2.0.
        assertEquals(2.0, sent["gender"])
    }

    @Test
    fun completeRefusedForItsTokenLeavesTheFormAndRefusedForItsFieldsEndsWithTheCode() {
        val activity = start("""[\"FRONT\"]""")
        capture(activity, qr)
        val form = ocrForm(activity)
        // the token is no longer good: the server answers 401, a release host shows the connection error
        TrueID.accessToken = "revoked"
        form.findViewById<View>(R.id.btnContinue).performClick()
        waitUntil("the connection error") { ShadowToast.getTextOfLatestToast() == "Connection error. Please try again." }
        assertTrue(results.isEmpty())
        // The 401 leaves the user on the review form, and no result is reported.
        assertTrue(activity.screen is OcrInfoFragment)

        TrueID.accessToken = ""
        // A shortened ID number makes the server refuse the fields: code 43 with its message, and
        // no complete body is stored.
        form.findViewById<TextView>(R.id.ocrIDNumber).text = "07909000"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        form.findViewById<View>(R.id.btnContinue).performClick()
        waitUntil("the result") { results.isNotEmpty() }
        assertEquals(43, results.single().code)
        assertEquals("The ID card fields could not be read.", results.single().errorMesssage)
        assertNull(server.session(TrueIdApi.requestId)!!["complete"])
    }

    @Test
    fun aSecondSessionDoesNotCarryTheFirstPerson() {
        // With editOcr false there is no review form; the scan goes straight to the result.
        var activity = start("""[\"FRONT\"]""", editOcr = false)
        capture(activity, qr)
        waitUntil("the first result") { results.size == 1 }
        assertEquals("079090001234", results[0].idInfo!!.idNumber)

        // start destroys the first activity before building the second.
        activity = start("""[\"FRONT\"]""", editOcr = false)
        capture(activity, null)
        // the scan's OCR error ends the session, with nothing submitted
        waitUntil("the second result") { results.size == 2 }
        assertEquals(43, results[1].code)
        // The second result carries no idInfo, so the first session's person is not reused.
        assertNull(results[1].idInfo)
        assertFalse(server.session(TrueIdApi.requestId)!!.containsKey("complete"))
    }

    @Test
    fun aScanWithNeitherPersonNorCardEndsWithTheOcrError() {
        start("""[\"FRONT\"]""")
        // no card was verified in this session, and nothing was read before
        val errors = mutableListOf<TrueError>()
        // The error is checked right after the call with no waiting, so onError must have run
        // before startOcr returned.
        VerificationHolder.controller.startOcr(object : ScanListener {
            override fun onCompletion(result: VerificationResult) = fail("nothing to submit")
            override fun onError(error: TrueError) {
                errors += error
            }
        }, null)
        assertEquals(-4, errors.single().code)
    }

    @Test
    fun anExpiredStoredTokenIsReplacedByANewOne() {
        TrueID.configure(host, ConfigInfo(server.baseUrl(), "/ekyc/v1.2", server.baseUrl(), "/v1/oauth", "app-1", "secret-1"))
        // a token an earlier run stored, expired a minute ago
        Helpers.getPrefs().edit().putString("ACCESS_TOKEN",
            """{"access_token": "old", "refresh_token": "r", "expires_at": "${System.currentTimeMillis() - 60_000}"}""").commit()
        var token: String? = null
        TrueIdApi.actions.fetchAccessToken(object : TrueIdApi.TokenListener {
            override fun onToken(value: String) {
                token = value
            }
            override fun onError(error: TrueError) = fail(error.message)
        })
        waitUntil("the token") { token != null }
        // A different token was fetched, and the cached AccessToken now holds it.
        assertTrue(token != "old")
        assertEquals(token, TrueIdApi.AccessToken.getOrLoad().accessToken)
    }

    @Test
    fun aRequestFailingWithoutAMessageReachesTheListener() {
        // the answer's body breaks off, as a cut gzip stream does: its EOFException has no message
        val client = ApiClient(server.baseUrl(), object : Converter.Factory() {
            override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit) =
                Converter<ResponseBody, JSONObject> { throw EOFException() }
        })
        var error: TrueError? = null
        client.postJson(server.baseUrl() + "/v1/oauth/accessToken", mapOf(),
            mapOf("grant_type" to "client_credentials", "client_id" to "app-1", "client_secret" to "secret-1"),
            object : ApiClient.ResponseListener {
                override fun onSuccess(json: JSONObject) = fail("no answer was read")
                override fun onError(e: TrueError) {
                    error = e
                }
            })
        waitUntil("the error") { error != null }
        // A failure without a message still reaches onError, with code -1.
        assertEquals(-1, error!!.code)
    }
}
