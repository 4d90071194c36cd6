/*
 * Holds a transaction id and a person id, both defaulting to empty strings, and moves them through
 * an Android Parcel as two strings in fixed order.
 */
package vn.ai.trueid.sdk.presentation.domain.configs

import android.os.Parcel
import android.os.Parcelable

data class AuthenInput(val transId: String = "", val personId: String = "") : Parcelable {
    companion object CREATOR : Parcelable.Creator<AuthenInput> {
        override fun createFromParcel(parcel: Parcel): AuthenInput {
            return AuthenInput(parcel)
        }

        override fun newArray(size: Int): Array<AuthenInput?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the two strings in the order writeToParcel writes them; the non-null assertions hold
     * because both properties are non-nullable when written.
     */
    private constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(transId)
        dest.writeString(personId)
    }
}
