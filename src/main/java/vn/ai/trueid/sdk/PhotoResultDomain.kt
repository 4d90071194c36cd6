/*
 * One loaded photo: its timestamp, Base64 contents and bitmap, null when the file is missing.
 */
package vn.ai.trueid.sdk

import android.graphics.Bitmap

data class PhotoResultDomain(
    val createdAt: String,
    val fileBase64: String,
    val bitMap: Bitmap?
)
