package vn.ai.trueid.sdk

import android.content.Context
import android.util.Log
import java.io.File
import vn.ai.trueid.sdk.presentation.domain.model.Constants

/**
 * Storage hook for each captured photo: PhotoStorage already holds the file, so this only logs it
 * in debug mode.
 */
class FileCallbackImpl(private val context: Context) : FileCallback {
    override fun onFile(file: File) {
        if (Constants.isDebug()) Log.d("trueID", "photo ${file.name} (${file.length()} bytes) for ${context.packageName}")
    }
}
