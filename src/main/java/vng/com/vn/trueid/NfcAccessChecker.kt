package vng.com.vn.trueid

import android.content.Context
import android.view.View

/** The NFC check in the form the NFC screens call it; DeviceInfo.NfcHelper.checkNfc does the work. */
internal object NfcAccessChecker {
    fun checkNfc(fromUser: Boolean, context: Context, onClickSettings: ((View) -> Unit)? = null, onClickSkip: ((View) -> Unit)? = null) =
        DeviceInfo.NfcHelper.checkNfc(fromUser, context, onClickSettings?.let { View.OnClickListener(it) }, onClickSkip?.let { View.OnClickListener(it) })
}
