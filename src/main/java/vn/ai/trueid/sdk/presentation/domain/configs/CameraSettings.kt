package vn.ai.trueid.sdk.presentation.domain.configs

import android.os.Parcel
import android.os.Parcelable
import vn.ai.trueid.sdk.StorageType
import vn.ai.trueid.sdk.presentation.domain.model.StepLiveness

/**
 * Where the photos are kept and the steps of one liveness run, in order: the face inside the
 * oval, then closer, then farther.
 */
data class CameraSettings(
    val storageType: StorageType = StorageType.INTERNAL,
    val livenessStepList: List<StepLiveness> = listOf(
        StepLiveness.STEP_FIRST_CHECK,
        StepLiveness.STEP_ZOOM_IN,
        StepLiveness.STEP_ZOOM_OUT
    )
) : Parcelable {
    /**
     * Enums travel as their ordinals, in the order writeToParcel writes them.
     */
    private constructor(parcel: Parcel) : this(
        StorageType.values()[parcel.readInt()],
        parcel.createIntArray()!!.map { StepLiveness.values()[it] }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(storageType.ordinal)
        parcel.writeIntArray(livenessStepList.map { it.ordinal }.toIntArray())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CameraSettings> {
        override fun createFromParcel(parcel: Parcel): CameraSettings {
            return CameraSettings(parcel)
        }

        override fun newArray(size: Int): Array<CameraSettings?> {
            return arrayOfNulls(size)
        }
    }
}
