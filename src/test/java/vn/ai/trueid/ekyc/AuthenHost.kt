package vn.ai.trueid.ekyc

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import chip.IcaoChip
import java.time.Duration
import net.sf.scuba.data.Gender
import org.jmrtd.lds.icao.MRZInfo
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNfcAdapter
import server.AuthenEndpoints
import server.StubServer
import vn.ai.trueid.ekyc.activity.TrueIDActivity
import vn.ai.trueid.ekyc.models.AuthenInput
import vn.ai.trueid.ekyc.models.AuthenResult
import vn.ai.trueid.ekyc.models.EnrollInput
import vn.ai.trueid.ekyc.models.EnrollResult

/**
 * A host app of AuthenticationID under Robolectric: its activity on a device with NFC or without
 * (switched on or off), the SDK configured against the stand-in server, and what the listeners get.
 * Android's part is played here: starting the screens, the NFC tag dispatch, the main loop's time.
 */
class AuthenHost(val server: StubServer, nfc: Boolean = true, nfcOn: Boolean = true, maxRetry: Int = 3) {
    val activity: Activity
    var enrolled: EnrollResult? = null
    var authenticated: AuthenResult? = null

    init {
        ShadowNfcAdapter.setNfcHardwareExists(nfc)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, nfc)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light) }.setup().get()
        if (nfc) shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(nfcOn)
        AuthenticationID.configure(activity, config().put("maxRetry", maxRetry))
    }

    fun config(): JSONObject = JSONObject()
        .put("domain", server.baseUrl()).put("accesstokenEndPoint", AuthenEndpoints.TOKEN)
        .put("enrollEndPoint", AuthenEndpoints.ENROLL).put("authenEndPoint", AuthenEndpoints.AUTHEN)
        .put("appId", "app").put("appSecret", "secret").put("maxRetry", 3)
        .put("primaryColor", "#1780DE").put("secondaryColor", "#1780DE").put("errorColor", "#FF6234")
        .put("textColor", "#000000").put("backgroundColor", "#FFFFFF").put("closeColor", "#1780DE")

    fun startEnroll(input: EnrollInput) = AuthenticationID.startFaceEnroll(activity, input, object : EnrollListener {
        override fun onComplete(res: EnrollResult?) {
            enrolled = res
        }
    })

    fun startAuthen(personId: String) = AuthenticationID.startFaceAuthen(activity, AuthenInput("T-$personId", personId),
        object : AuthenListener {
            override fun onComplete(res: AuthenResult) {
                authenticated = res
            }
        })

    /** startFaceEnroll, then its screen as Android starts it. */
    fun enroll(input: EnrollInput): ActivityController<TrueIDActivity> {
        startEnroll(input)
        val screen = Robolectric.buildActivity(TrueIDActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    fun click(screen: ActivityController<TrueIDActivity>, id: Int) {
        screen.get().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the app's threads and the main loop's clock run until done. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    fun awaitEnrolled(): EnrollResult {
        await { enrolled != null }
        return enrolled!!
    }

    companion object {
        /** The card comes into the field: Android sends its tag to the foreground dispatch's intent. */
        fun tap(screen: ActivityController<TrueIDActivity>, chip: IcaoChip) {
            val dispatch = shadowOf(NfcAdapter.getDefaultAdapter(screen.get())).intent
            dispatch.send(screen.get(), 0, Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, chip.tag()))
            screen.newIntent(shadowOf(screen.get()).nextStartedActivity)
        }

        /** The CCCD of someone born on 5 March 1990: it expires on the 40th birthday. */
        fun card(documentNumber: String = "090012345") = IcaoChip.issue(MRZInfo("P", "VNM", "NGUYEN", "VAN A",
            documentNumber, "VNM", "900305", Gender.MALE, "300305", ""), byteArrayOf(-1, -40, -1, -39), "NGUYEN VAN A")

        fun input(personId: String, idNumber: String = "001090012345", livenessType: Int = 0) =
            EnrollInput(personId, idNumber, "R-$personId", "05031990", "05032030", livenessType, 0, "T-$personId")
    }
}
