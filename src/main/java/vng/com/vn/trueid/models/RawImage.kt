/*
 * Carries up to three captured bitmaps and turns them into Base64 strings for serialization.
 */
package vng.com.vn.trueid.models

import android.graphics.Bitmap
import vng.com.vn.trueid.utils.Helpers

data class RawImage(
    val front: Bitmap? = null,
    val back: Bitmap? = null,
    var selfie: Bitmap? = null
) {
    override fun toString(): String {
        return "RawImage(front=$front, back=$back, selfie=$selfie)"
    }

    fun toMap(): Map<String, Any> {
        // A missing image becomes an empty string, so the map always has all three keys; selfie is
        // a var property, which blocks smart casting and needs the !!.
        val selfieString = if (selfie == null) "" else Helpers.encodeBitmapToBase64(selfie!!)
        val frontString = if (front == null) "" else Helpers.encodeBitmapToBase64(front)
        val backString = if (back == null) "" else Helpers.encodeBitmapToBase64(back)
        return mapOf(
            "selfie" to selfieString,
            "front" to frontString,
            "back" to backString
        )
    }
}
