package app.command

import android.os.Parcel
import android.os.Parcelable
import app.sdk.holder.SdkComponents
import com.raltatia.sdk.domain.CollectionSdk

/**
 * Singleton that is not retried. Only a marker int is parcelled, and reading it back yields this
 * same object, or null for 0.
 */
object StartCollectionCommand : JobCallback {
    override fun describeContents(): Int = 0

    override fun run() {
        // The enabled setting is stored even without consent. Collection itself starts only once
        // consent has been given.
        SdkComponents.instance.collectionSettings().setEnabled(true)
        if (CollectionSdk.hasGivenDataCollectionConsent(SdkComponents.instance.application())) {
            CollectionSdk.startDataCollection(SdkComponents.instance.application())
        }
    }

    override val retryable: Boolean = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    class StartCollectionCommandCreator : Parcelable.Creator<StartCollectionCommand?> {
        override fun createFromParcel(parcel: Parcel): StartCollectionCommand? =
            if (parcel.readInt() != 0) StartCollectionCommand else null

        override fun newArray(size: Int): Array<StartCollectionCommand?> = arrayOfNulls(size)
    }

    @JvmField val CREATOR = StartCollectionCommandCreator()
}
