/*
 * Asks the SDK's config initialiser to update the config when run, and is always retried after a
 * failure. It holds no state, so writeToParcel writes only the marker 1, and CREATOR reads that
 * marker back as a fresh instance.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.sdk.holder.SdkComponents

/**
 * Stateless command whose parcel holds a single marker int.
 */
class UpdateBackConfigCommand : JobCallback, Parcelable {

    override fun isRetryable(): Boolean = true

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UpdateBackConfigCommand> {
            // A marker of 0 yields null instead of an instance.
            override fun createFromParcel(parcel: Parcel): UpdateBackConfigCommand? = if (parcel.readInt() != 0) UpdateBackConfigCommand() else null

            override fun newArray(size: Int): Array<UpdateBackConfigCommand?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The marker must be nonzero, or CREATOR gives back null.
        dest.writeInt(1)
    }

    override fun run() {
        SdkComponents.instance.configInitialiser().updateConfig()
    }
}
