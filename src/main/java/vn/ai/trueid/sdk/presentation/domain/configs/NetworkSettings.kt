/*
 * Holds a base URL, a retry limit and client credentials, with defaults, and moves them through an
 * Android Parcel. Writing and reading share one field order: base URL, retry-limit flag and value,
 * client id, client secret.
 */
package vn.ai.trueid.sdk.presentation.domain.configs

import android.os.Parcel
import android.os.Parcelable
import vn.ai.trueid.sdk.presentation.domain.model.Constants

data class NetworkSettings(
    val baseUrl: String? = "https://",
    val limitTryAgain: Int? = Constants.LIMIT_TRY_AGAIN,
    val clientId: String? = "",
    val clientSecret: String? = ""
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        // a leading 0 marks a null limit, 1 marks a present value
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(baseUrl)
        // A flag int is written first because an int slot cannot hold null; a null limit takes one
        // int (0), a set limit such as 3 takes two (1, 3).
        if (limitTryAgain == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(limitTryAgain)
        }
        parcel.writeString(clientId)
        parcel.writeString(clientSecret)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NetworkSettings> {
        override fun createFromParcel(parcel: Parcel): NetworkSettings {
            return NetworkSettings(parcel)
        }

        override fun newArray(size: Int): Array<NetworkSettings?> {
            return arrayOfNulls(size)
        }
    }
}
