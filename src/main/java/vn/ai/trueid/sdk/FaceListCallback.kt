/*
 * Passes each detected ML Kit face list unchanged to the wrapped function.
 */
package vn.ai.trueid.sdk

import com.google.mlkit.vision.face.Face

internal class FaceListCallback(private val callback: (List<Face>) -> Unit) : (List<Face>) -> Unit {
    override fun invoke(faces: List<Face>) = callback(faces)
}
