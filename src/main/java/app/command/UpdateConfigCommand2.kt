package app.command

import android.os.Parcel
import android.os.Parcelable
import app.sdk.holder.SdkComponents

/**
 * Stateless command whose parcel holds a single marker int.
 */
class UpdateConfigCommand2 : JobCallback, Parcelable {

    override fun isRetryable(): Boolean = true

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UpdateConfigCommand2> {
            // A marker of 0 yields null instead of an instance.
            override fun createFromParcel(parcel: Parcel): UpdateConfigCommand2? = if (parcel.readInt() != 0) UpdateConfigCommand2() else null

            override fun newArray(size: Int): Array<UpdateConfigCommand2?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun run() {
        SdkComponents.instance.configInitialiser().updateConfig()
    }
}
