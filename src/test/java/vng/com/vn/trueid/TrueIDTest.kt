/*
 * Checks the TrueID facade under Robolectric against a local StubServer: configuring it, starting
 * a session and backing out. Each test builds a plain host activity and calls a configure
 * overload, then either reads the facade's accessors or starts TrueID and builds TrueIDActivity
 * from the intent the host fired. fetchToken drives a token fetch and pumps the main looper until
 * one answer arrives. tearDown clears the process-wide host token and calls selfStop, so each test
 * starts from the same facade state.
 */
package vng.com.vn.trueid

import android.app.Activity
import android.content.res.Configuration
import android.os.Looper
import androidx.camera.lifecycle.ProcessCameraProvider
import android.preference.PreferenceManager
import android.widget.TextView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf


import server.StubServer
import vng.com.vn.trueid.activity.TrueIDActivity
import vng.com.vn.trueid.models.ConfigInfo
import vng.com.vn.trueid.models.TrueError

import vng.com.vn.trueid.models.VerificationResult

/** The TrueID facade's first two jobs (configure; start up to the first step and back out) and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class TrueIDTest {
    private lateinit var server: StubServer
    private lateinit var host: Activity

    @Before
    fun setUp() {
        server = StubServer.start(0)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // the facade's state is the process's: a host token set by one test is not the next one's
        TrueID.accessToken = ""
        TrueID.selfStop()
        server.stop()
    }

    /**
     * Only the eKYC domain can be swapped for a bad one; the OAuth host is always the stub
     * server's.
     */
    private fun config(appId: String = "app-1", domain: String = server.baseUrl()) =
        ConfigInfo(domain, "/ekyc/v1.2", server.baseUrl(), "/v1/oauth", appId, "secret-1")

    @Test
    fun configureTakesEachOverloadAndAnswersFromIt() {
        TrueID.configure(host, config())
        assertEquals("app-1", TrueID.configInfo.appId)
        // The front endpoint is the domain, then the path, then /id/verify/front.
        assertEquals(server.baseUrl() + "/ekyc/v1.2/id/verify/front", TrueID.configInfo.configEndPoint.front)

        TrueID.configure(host, config(), """{"maxRetry": 3, "imageConfirmation": false, "isShowSkipNFC": true}""")
        assertEquals(3, TrueID.maxRetry())
        assertFalse(TrueID.isImageConfirmation())
        assertTrue(TrueID.isShowSkipNFC())

        // The overload's fourth argument becomes TrueID.accessToken.
        TrueID.configure(host, config(), "{}", "host-token")
        assertEquals("host-token", TrueID.accessToken)

        // This overload also takes a request id and a header JSON; the header is parsed and
        // exposed as configHeader.
        TrueID.configure(host, config("app-2"), "{}", null, "request-9", """{"X-Tenant": "t1"}""")
        assertEquals("app-2", TrueID.configInfo.appId)
        assertEquals("t1", TrueID.configHeader.getString("X-Tenant"))

        TrueID.setLanguage(host, "vi")
        assertEquals("vi", PreferenceManager.getDefaultSharedPreferences(host).getString("Locale.Helper.Selected.Language", null))
        // Robolectric's device has no NFC adapter
        assertFalse(TrueID.isSupportNFC(host))
        assertFalse(TrueID.isEnableNFC(host))
    }

    @Test
    fun startShowsTheFirstStepAndBackEndsWithTheCancelResult() {
        TrueID.configure(host, config(), """{"isLockSimulator": false, "stepVerification": "[\"FRONT\",\"BACK\",\"SELFIE\"]"}""")
        val results = mutableListOf<VerificationResult>()
        TrueID.start(host, object : TrueIDListener {
            override fun completion(result: VerificationResult) {
                results += result
            }
        })
        // start only fires an intent, checked here to target TrueIDActivity.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(TrueIDActivity::class.java.name, intent.component!!.className)

        val app = RuntimeEnvironment.getApplication()
        addBackCamera(app)
        val controller = Robolectric.buildActivity(TrueIDActivity::class.java, intent).setup()
        val activity = controller.get()
        // the screen binds the camera once CameraX is up
        val cameraX = ProcessCameraProvider.getInstance(app)
        // Polls up to 500 times, idling the looper and sleeping 20 ms, until the CameraX provider
        // future is done.
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cameraX.isDone) break
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        // The step order is checked exactly as it is spelled in screenOrder, with SCAN added after
        // the requested steps.
        assertEquals(listOf("FRONT", "BACK", "SELIFE", "SCAN"), activity.viewModel.screenOrder)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is FrontCardFragment)
        assertEquals("Front of your ID card", activity.findViewById<TextView>(R.id.titleTop).text.toString())

        // Backing out of the first step reports code 0 with the close message and finishes the
        // activity.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, results.single().code)
        assertEquals("TrueID SDK close", results.single().errorMesssage)
        assertTrue(activity.isFinishing)
        // This class's tearDown does not shut CameraX, so the test does it itself after destroying
        // the activity.
        controller.destroy()
        cameraX.get().shutdownAsync().get(10, TimeUnit.SECONDS)
    }

    // the rules the two jobs rest on: which configs are refused, the step list, the token and request reuse

    @Test
    fun aConfigWithoutAppIdOrWithABadDomainIsRefused() {
        TrueID.configure(host, config())
        // A blank appId is refused, and the earlier config stays in place.
        TrueID.configure(host, config(appId = " "))
        assertEquals("app-1", TrueID.configInfo.appId)
        // A domain that is not a URL is refused the same way.
        TrueID.configure(host, config(appId = "app-2", domain = "not a url"))
        assertEquals("app-1", TrueID.configInfo.appId)
    }

    @Test
    fun theStepListKeepsKnownStepsOnceAndEndsWithTheReview() {
        TrueID.configure(host, config(), """{"isLockSimulator": false, "allowEditOcr": true,
            "stepVerification": "[\"BACK\",\"SCANNFC\",\"FRONT\",\"BACK\",\"PASSPORT\"]"}""")
        TrueID.start(host, object : TrueIDListener {
            override fun completion(result: VerificationResult) {}
        })
        val activity = Robolectric.buildActivity(TrueIDActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // SCANNFC needs an NFC adapter, which this device lacks
        assertEquals(listOf("BACK", "FRONT", "EDITOCR"), activity.viewModel.screenOrder)
        activity.finish()
    }

    @Test
    fun aStepListWithNoStepTheDeviceCanTakeEndsTheSessionAtOnce() {
        // SCANNFC is dropped on this device and PASSPORT is unknown, so no step is left.
        TrueID.configure(host, config(), """{"isLockSimulator": false, "isShowSkipNFC": true,
            "stepVerification": "[\"SCANNFC\",\"PASSPORT\"]"}""")
        val results = mutableListOf<VerificationResult>()
        TrueID.start(host, object : TrueIDListener {
            override fun completion(result: VerificationResult) {
                results += result
            }
        })
        val activity = Robolectric.buildActivity(TrueIDActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Running the posted work reports code 0 once and finishes the activity.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, results.single().code)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aConfigurationChangeBeforeTheCameraIsUpKeepsTheScreen() {
        TrueID.configure(host, config(), """{"isLockSimulator": false, "stepVerification": "[\"FRONT\"]"}""")
        TrueID.start(host, object : TrueIDListener {
            override fun completion(result: VerificationResult) {}
        })
        // the camera permission is not granted yet: the screen asks for it, and CameraX is not started
        val controller = Robolectric.buildActivity(TrueIDActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // a change the activity takes without being recreated (say its window moving)
        val resources = controller.get().resources
        // Passes a copy of the current configuration with no changed flags, so the activity
        // handles the change in place.
        controller.configurationChange(Configuration(resources.configuration), resources.displayMetrics, 0)
        assertTrue(controller.get().supportFragmentManager.findFragmentById(R.id.container) is FrontCardFragment)
        controller.get().finish()
    }

    /**
     * The listener is wrapped in RequestIdProvider; the latch counts down on either path, and the
     * pair holds the token or the error message.
     */
    private fun fetchToken(): Pair<String?, String?> {
        val latch = CountDownLatch(1)
        var token: String? = null
        var error: String? = null
        TrueIdApi.actions.fetchAccessToken(RequestIdProvider(object : TrueIdApi.TokenListener {
            override fun onToken(token1: String) {
                token = token1
                latch.countDown()
            }

            override fun onError(error1: TrueError) {
                error = error1.message
                latch.countDown()
            }
        }))
        // the answers reach the listener on the main thread
        for (i in 0 until 2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (latch.count == 0L) break
            Thread.sleep(10)
        }
        // Fails if neither callback arrived within the polling.
        assertEquals(0L, latch.count)
        return token to error
    }

    @Test
    fun aSessionGetsOneTokenAndOneRequestAndReusesThem() {
        TrueID.configure(host, config())
        // Resets the session state, so the fetch below must get a new token and request.
        TrueIdSessionState.stateManager.reset()
        val (token, _) = fetchToken()
        // The fetch created a request, and the server recorded the app's client_id for it.
        val requestId = TrueIdApi.actions.requestId
        assertEquals("app-1", server.session(requestId)!!["client_id"])
        // A second fetch returns the same token with no error and keeps the same request id.
        assertEquals(token to null, fetchToken())
        assertEquals(requestId, TrueIdApi.actions.requestId)

        // a new configuration drops the stored token
        TrueID.configure(host, config())
        // After reconfiguring, the next fetch gets a different token.
        assertTrue(fetchToken().first != token)
    }

    @Test
    fun aHostTokenIsUsedAsItIsAndTheServerRefusesOneItDidNotIssue() {
        TrueID.configure(host, config(), "{}", "host-token")
        TrueIdSessionState.stateManager.reset()
        val (token, error) = fetchToken()
        // The host token is used as given; the server refuses it, so no token comes back, only a
        // non-empty error message.
        assertEquals(null, token)
        assertTrue(error!!.isNotEmpty())
        // The refused fetch leaves requestId empty.
        assertEquals("", TrueIdApi.actions.requestId)
    }
}

