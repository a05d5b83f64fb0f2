package app.command

import android.os.Parcel
import android.os.Parcelable
import app.sdk.holder.SdkComponents

/**
 * Retryable command that persists deviceIdTime to its store. The value, possibly null, is the only
 * parcelled field and round-trips unchanged.
 */
data class SaveDeviceIdTimeCommand(val deviceIdTime: String?) : JobCallback {
    override val retryable = true

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceIdTime)
    }

    override fun run() {
        SdkComponents.instance.deviceIdTimeStore().save(deviceIdTime)
    }

    class SaveDeviceIdTimeCommandCreator : Parcelable.Creator<SaveDeviceIdTimeCommand> {
        override fun createFromParcel(parcel: Parcel): SaveDeviceIdTimeCommand =
            SaveDeviceIdTimeCommand(parcel.readString())

        override fun newArray(size: Int): Array<SaveDeviceIdTimeCommand?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR = SaveDeviceIdTimeCommandCreator()
    }
}
