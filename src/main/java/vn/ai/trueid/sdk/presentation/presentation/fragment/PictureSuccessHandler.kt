/*
 * Handles a photo capture result. When the photo or its bitmap is null, it logs an error, resets
 * the overlay, lowers limitTryAgain by one, sets errorMessage to "livenessFailed" and ends the
 * liveness flow. A photo with a bitmap leads to no action here.
 */
package vn.ai.trueid.sdk.presentation.presentation.fragment

import android.util.Log

import vn.ai.trueid.sdk.PhotoResultDomain

internal class PictureSuccessHandler(
    private val receiver: CameraXFragment
) : (PhotoResultDomain?) -> Unit {
    override fun invoke(photo: PhotoResultDomain?) {
        if (photo == null || photo.bitMap == null) Log.e(
            receiver._tag,
            "file store error "
        ).run {
            with(receiver._viewModel) {
                resetOverlay()
                limitTryAgain = limitTryAgain!! - 1
                errorMessage.value = "livenessFailed"
                finishLiveness()
            }
        }
    }
}
