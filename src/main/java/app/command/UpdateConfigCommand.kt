package app.command

import android.os.Parcel
import android.os.Parcelable
import app.sdk.holder.SdkComponents

class UpdateConfigCommand(
    val sdk: SdkComponents?
) : JobCallback {
    override val retryable = true

    override fun describeContents(): Int = 0

    /**
     * The components themselves are not parcelled, only a presence flag. The creator substitutes
     * SdkComponents.instance when the flag is non-zero.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (sdk == null) 0 else 1)
    }

    /**
     * Order matters: prepare the config, update it, then refresh tasks against it. A null sdk
     * throws at the first step.
     */
    override fun run() {
        sdk!!.configPreparer().load()
        sdk!!.configInitialiser().updateConfig()
        sdk!!.taskController().refreshTasks()
    }

    class UpdateConfigCommandCreator : Parcelable.Creator<UpdateConfigCommand> {
        override fun createFromParcel(parcel: Parcel): UpdateConfigCommand =
            UpdateConfigCommand(if (parcel.readInt() != 0) SdkComponents.instance else null)

        override fun newArray(size: Int): Array<UpdateConfigCommand?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR = UpdateConfigCommandCreator()
    }
}
