package app.passport

import android.os.Parcel
import android.os.Parcelable

/** The MRZ of a read passport, passed between screens. */
internal class PassportParcel(val mrz: String?) : Parcelable {
    /**
     * Reads back the one string writeToParcel writes, so a null MRZ comes back as null.
     */
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(mrz)

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = PassportParcelCreator()
    }
}
