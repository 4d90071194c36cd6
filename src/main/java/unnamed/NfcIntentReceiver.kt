package unnamed

import android.content.Intent

/**
 * A screen that takes the NFC tag intents TrueIDActivity receives.
 */
interface NfcIntentReceiver {
    fun onReadTag(intent: Intent)
}
