/*
 * Resets all scheduled tasks and then stops all running jobs through the shared SdkComponents
 * instance. It carries no state, so its parcel holds only a marker int.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.sdk.holder.SdkComponents

class StopJobsCommand : JobCallback, Parcelable {

    /**
     * Unlike the other commands here, this is not retryable.
     */
    override fun isRetryable(): Boolean = false

    override fun run() {
        with(SdkComponents.instance) {
            taskScheduler().resetAll()
            jobExecutor().stopAll()
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StopJobsCommand> {
            // A marker of 1 yields a new command, while a 0 yields null instead of a command.
            override fun createFromParcel(parcel: Parcel): StopJobsCommand?  = if (parcel.readInt() != 0) StopJobsCommand() else null

            override fun newArray(size: Int): Array<StopJobsCommand?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The marker that createFromParcel checks. It is always 1, since there are no fields to
        // write.
        dest.writeInt(1)
    }
}
