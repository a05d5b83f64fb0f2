package app.command

import android.os.Parcel
import android.os.Parcelable
import app.sdk.holder.SdkComponents

/**
 * Retryable command that runs all tasks through the task controller. AlarmScheduler uses it as the
 * service intent. Only a marker int is parcelled.
 */
class FlushCommand : JobCallback {
    override val retryable: Boolean = true

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun run() {
        SdkComponents.instance.taskController().runTasks()
    }

    class FlushCommandCreator : Parcelable.Creator<FlushCommand?> {
        override fun createFromParcel(parcel: Parcel): FlushCommand? =
            if (parcel.readInt() != 0) FlushCommand() else null

        override fun newArray(size: Int): Array<FlushCommand?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR = FlushCommandCreator()
    }
}
