/*
 * Records the collection consent choice. Only when sdkStatus reports enabled does it also start
 * all tasks when consent is granted, or reset tasks and stop jobs when it is withdrawn. Its parcel
 * layout matches SetAppVisibilityCommand: a locator presence flag, then the boolean, with the
 * locator restored from SdkComponents.instance.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.sdk.holder.SdkComponents

data class SetCollectionConsentCommand(
        val serviceLocator: SdkComponents?,
        val consentGiven: Boolean
) : JobCallback, Parcelable {

    override fun isRetryable(): Boolean = true

    override fun run() {
        with(serviceLocator!!) {
            // Stored before the enabled check, so the latest choice is kept even while the SDK is
            // disabled.
            consentRepository().setConsent(consentGiven)

            if (sdkStatus().isEnabled()) {
                if (consentGiven) {
                    taskScheduler().startAll()
                } else {
                    // The same two calls, in the same order, that StopJobsCommand.run makes.
                    taskScheduler().resetAll()
                    jobExecutor().stopAll()
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SetCollectionConsentCommand> {
            override fun createFromParcel(parcel: Parcel): SetCollectionConsentCommand? = SetCollectionConsentCommand(
                    if (parcel.readInt() != 0) SdkComponents.instance else null,
                    parcel.readInt() != 0)

            override fun newArray(size: Int): Array<SetCollectionConsentCommand?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(if (serviceLocator != null) 1 else 0)
            writeInt(if (consentGiven) 1 else 0)
        }
    }
}
