/*
 * A parcelable command that, when run, passes appVisible to the app visibility repository. The
 * parcel holds only a flag for whether a service locator was present, plus the boolean. On
 * reading, a set flag is replaced by the current SdkComponents.instance, so the locator is looked
 * up again rather than carried across.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.sdk.holder.SdkComponents

data class SetAppVisibilityCommand(
        val serviceLocator: SdkComponents?,
        val appVisible: Boolean
) : JobCallback, Parcelable {

    override fun isRetryable(): Boolean = true

    override fun run() {
        // A command built from a parcel whose flag was 0 has a null locator here, and the !!
        // throws.
        serviceLocator!!.appVisibilityRepository.setAppVisible(appVisible)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SetAppVisibilityCommand> {
            override fun createFromParcel(parcel: Parcel): SetAppVisibilityCommand? = SetAppVisibilityCommand(
                    if (parcel.readInt() != 0) SdkComponents.instance else null,
                    parcel.readInt() != 0)

            override fun newArray(size: Int): Array<SetAppVisibilityCommand?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(if (serviceLocator != null) 1 else 0)
            writeInt(if (appVisible) 1 else 0)
        }
    }
}
