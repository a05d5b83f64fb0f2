package app.command

import android.os.Parcel
import android.os.Parcelable
import app.sdk.holder.SdkComponents
import com.raltatia.sdk.domain.CollectionSdk

/**
 * Retryable command that initialises the SDK with apiKey. The key is the only parcelled field, and
 * a null key round-trips as null.
 */
data class InitialiseSdkCommand(
    val apiKey: String?
) : JobCallback {
    override val retryable = true

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(apiKey)
    }

    override fun run() {
        val context = SdkComponents.instance.application()
        CollectionSdk.getClientId()
        CollectionSdk.initialise(context, apiKey)
    }

    class InitialiseSdkCommandCreator : Parcelable.Creator<InitialiseSdkCommand> {
        override fun createFromParcel(parcel: Parcel): InitialiseSdkCommand =
            InitialiseSdkCommand(parcel.readString())

        override fun newArray(size: Int): Array<InitialiseSdkCommand?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR = InitialiseSdkCommandCreator()
    }
}
