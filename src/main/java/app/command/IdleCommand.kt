package app.command

import android.os.Parcel
import android.os.Parcelable

/**
 * No-op command that may be retried. Its parcel holds only a marker int, and the creator returns
 * null when that marker reads 0.
 */
class IdleCommand : JobCallback {
    override val retryable: Boolean = true

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun run() { }

    class IdleCommandCreator : Parcelable.Creator<IdleCommand?> {
        override fun createFromParcel(parcel: Parcel): IdleCommand? =
            if (parcel.readInt() != 0) IdleCommand() else null

        override fun newArray(size: Int): Array<IdleCommand?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR = IdleCommandCreator()
    }
}
