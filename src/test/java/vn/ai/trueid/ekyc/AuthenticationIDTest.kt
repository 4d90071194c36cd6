/*
 * Drives AuthenticationID through AuthenHost. It covers the SDKConfig form of configure,
 * setLanguage's effect on the enrol screen, refused configs, face authentication after an
 * enrolment with liveness, and the cancel and network failure codes. Each test gets one
 * LivenessRun, whose server is also the host's. tearDown stops the SDK and that server, so no flow
 * or server outlives its test.
 */
package vn.ai.trueid.ekyc

import android.view.View
import android.widget.TextView
import chip.RealIsoDep
import chip.RealTagTechnology
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.AuthenEndpoints
import server.StubServer
import vn.ai.trueid.ekyc.models.SDKConfig
import vn.ai.trueid.sdk.FakeCamera
import vn.ai.trueid.sdk.LivenessRun

/**
 * The facade's configure and language, and face authentication through the liveness SDK (the camera
 * is the liveness tests' FakeCamera, the person in front of it LivenessRun), after an enrolment whose
 * chip read is followed by liveness.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FakeCamera.ShadowProviderCompanion::class, FakeCamera.ShadowProvider::class, FakeCamera.ShadowImageAnalysis::class,
    FakeCamera.ShadowImageCapture::class, RealIsoDep::class, RealTagTechnology::class])
class AuthenticationIDTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own LivenessRun and server.
     */
    private val run = LivenessRun()
    private val server: StubServer = run.server

    @After
    fun tearDown() {
        AuthenticationID.selfStop()
        server.stop()
    }

    @Test
    fun configureTakesTheHostsSettingsAndTheLanguageChangesTheScreens() {
        val host = AuthenHost(server)
        // maxRetry 5 replaces the 3 the host configured in its init.
        AuthenticationID.configure(host.activity, SDKConfig(server.baseUrl(), AuthenEndpoints.AUTHEN, AuthenEndpoints.ENROLL,
            AuthenEndpoints.TOKEN, "app", "secret", 5, "#1780DE", "#1780DE", "#FF6234", "#000000", "#FFFFFF", "#1780DE",
            """{"X-Tenant": "t1"}"""))
        assertEquals(5, AuthenticationID.maxRetry())
        // The enrol URL is the domain with the endpoint appended, with no separator added.
        assertEquals(server.baseUrl() + AuthenEndpoints.ENROLL, AuthenticationID.getUrlEnRoll())

        // The language is set before the screen is built, so the start button is inflated with the
        // Vietnamese label.
        AuthenticationID.setLanguage(host.activity, "vi")
        val screen = host.enroll(AuthenHost.input("L1"))
        assertEquals("Bắt đầu", screen.get().findViewById<TextView>(R.id.btnStart).text.toString())
        // back leaves the flow: the listener hears it
        screen.get().onBackPressed()
        host.await { host.enrolled != null }
        // Leaving by back gives code 0, the same code the refused configs give below.
        assertEquals(0, host.enrolled!!.code)
        screen.destroy()

        // Switching back takes effect on the next screen without configuring again.
        AuthenticationID.setLanguage(host.activity, "en")
        assertEquals("Start", host.enroll(AuthenHost.input("L2")).get().findViewById<TextView>(R.id.btnStart).text.toString())
    }

    @Test
    fun aConfigWithABlankAppIdOrABadDomainIsRefused() {
        val host = AuthenHost(server)
        // Each config spoils one field of an otherwise valid config: a whitespace-only appId, or a
        // domain that is not a URL.
        for (bad in listOf(host.config().put("appId", " "), host.config().put("domain", "not a url"))) {
            AuthenticationID.configure(host.activity, bad)
            // Resetting the result makes the assert read this round's result, not the previous
            // one's.
            host.enrolled = null
            host.startEnroll(AuthenHost.input("C1"))
            assertNull(shadowOf(host.activity).nextStartedActivity)
            // the refused start still gives the listener its result
            assertEquals(0, host.enrolled!!.code)
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(host.activity.getString(R.string.true_need_configure),
                dialog.findViewById<TextView>(android.R.id.message).text.toString())
            dialog.dismiss()
        }
    }

    @Test
    fun aPersonEnrolledWithLivenessAuthenticatesAndAStrangerDoesNot() {
        val host = AuthenHost(server)
        val screen = host.enroll(AuthenHost.input("P1", livenessType = 1))
        host.click(screen, R.id.btnStart)
        AuthenHost.tap(screen, AuthenHost.card())
        // The liveness screen starts only after the chip read, from another thread. peek leaves
        // the start pending so that launch can take it.
        host.await { shadowOf(host.activity).peekNextStartedActivity() != null }
        run.launch(host.activity)
        run.passSteps()
        run.advance(700)
        val enrolled = host.awaitEnrolled()
        assertEquals(1, enrolled.code)
        assertEquals("enrolled", JSONObject(enrolled.enrollResult).getString("message"))
        assertEquals(2, enrolled.rawImage.size)

        host.startAuthen("P1")
        run.launch(host.activity)
        run.passSteps()
        run.advance(700)
        assertEquals(1, host.authenticated!!.code)
        assertEquals(2, host.authenticated!!.rawImage.size)

        // a stranger fails each try, until the tries are spent
        host.authenticated = null
        // With maxRetry 1, the first failed try shows btnTryAgain. The try after pressing it ends
        // the flow with 305 and MAX_RETRY.
        AuthenticationID.configure(host.activity, host.config().put("maxRetry", 1))
        host.startAuthen("P9")
        run.launch(host.activity)
        run.passSteps()
        run.waitFor("the retry button") { run.view<View>(vn.ai.trueid.sdk.R.id.btnTryAgain).isShown }
        run.view<View>(vn.ai.trueid.sdk.R.id.btnTryAgain).performClick()
        run.passSteps()
        run.advance(700)
        assertEquals(305, host.authenticated!!.code)
        assertEquals("MAX_RETRY", host.authenticated!!.errorMessage)
    }

    @Test
    fun aCancelledOrUnreachableAuthenticationMapsTheLivenessError() {
        val host = AuthenHost(server)
        host.startAuthen("P1")
        run.launch(host.activity)
        // Back on the liveness screen delivers USER_CANCELED with code 0 at once, with no wait.
        run.view<View>(vn.ai.trueid.sdk.R.id.btnBack).performClick()
        assertEquals(0, host.authenticated!!.code)
        assertEquals("USER_CANCELED", host.authenticated!!.errorMessage)

        host.authenticated = null
        host.startAuthen("P1")
        run.launch(host.activity)
        // The server stops after launch but before the steps run, so the request at the end fails
        // and maps to 400 NETWORK_ERROR.
        server.stop()
        run.passSteps()
        run.advance(700)
        assertEquals(400, host.authenticated!!.code)
        assertEquals("NETWORK_ERROR", host.authenticated!!.errorMessage)
    }
}
