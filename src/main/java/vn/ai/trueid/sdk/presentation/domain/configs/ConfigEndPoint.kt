/*
 * Holds two nullable endpoint strings, each defaulting to empty, and writes them to an Android
 * Parcel in fixed order so CREATOR can rebuild an equal instance.
 */
package vn.ai.trueid.sdk.presentation.domain.configs

import android.os.Parcel
import android.os.Parcelable

data class ConfigEndPoint(
    val oauthAccessToken: String? = "",
    val requestLiveness: String? = ""
) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes; a null written for either field comes back as
     * null, matching the nullable properties.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(oauthAccessToken)
        parcel.writeString(requestLiveness)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConfigEndPoint> {
        override fun createFromParcel(parcel: Parcel): ConfigEndPoint {
            return ConfigEndPoint(parcel)
        }

        override fun newArray(size: Int): Array<ConfigEndPoint?> {
            return arrayOfNulls(size)
        }
    }
}
