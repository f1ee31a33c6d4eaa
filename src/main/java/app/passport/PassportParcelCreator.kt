/*
 * Lets Android rebuild PassportParcel objects from a Parcel through its Parcel constructor and
 * allocate null-filled arrays of them.
 */
package app.passport

import android.os.Parcel
import android.os.Parcelable

internal class PassportParcelCreator : Parcelable.Creator<PassportParcel> {

    override fun createFromParcel(pc: Parcel): PassportParcel {
        return PassportParcel(pc)
    }

    override fun newArray(size: Int): Array<PassportParcel?> {
        return arrayOfNulls(size)
    }
}
