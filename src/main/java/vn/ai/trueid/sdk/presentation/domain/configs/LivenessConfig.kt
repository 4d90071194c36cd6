package vn.ai.trueid.sdk.presentation.domain.configs

import android.os.Parcel
import android.os.Parcelable

/**
 * Thresholds of the face checks, each 0..1: eyes must be open above eyeOpenProbability, a smile
 * above smileProbability fails (0 turns that check off), the frame's mean light must be above
 * luminosityProbability of full scale, and a photo whose blur score is above blurProbability is
 * blurred (0 turns the blur check off).
 */
data class LivenessConfig(
    val eyeOpenProbability: Float = 0f,
    val smileProbability: Float = 0f,
    val luminosityProbability: Float = 0f,
    val blurProbability: Float = 0f
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(eyeOpenProbability)
        parcel.writeFloat(smileProbability)
        parcel.writeFloat(luminosityProbability)
        parcel.writeFloat(blurProbability)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LivenessConfig> {
        override fun createFromParcel(parcel: Parcel): LivenessConfig {
            return LivenessConfig(parcel)
        }

        override fun newArray(size: Int): Array<LivenessConfig?> {
            return arrayOfNulls(size)
        }
    }
}
