package app.command

import android.os.Parcel
import android.os.Parcelable
import app.sdk.holder.SdkComponents
import com.raltatia.sdk.domain.CollectionSdk

/**
 * Singleton that is not retried. Only a marker int is parcelled, and reading it back yields this
 * same object, or null for 0.
 */
object StopCollectionCommand : JobCallback {
    override fun describeContents(): Int = 0

    /**
     * The disabled setting is stored before collection is stopped.
     */
    override fun run() {
        SdkComponents.instance.collectionSettings().setEnabled(false)
        CollectionSdk.stopDataCollection(SdkComponents.instance.application())
    }

    override val retryable: Boolean = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    class StopCollectionCommandCreator : Parcelable.Creator<StopCollectionCommand?> {
        override fun createFromParcel(parcel: Parcel): StopCollectionCommand? =
            if (parcel.readInt() != 0) StopCollectionCommand else null

        override fun newArray(size: Int): Array<StopCollectionCommand?> = arrayOfNulls(size)
    }

    @JvmField val CREATOR = StopCollectionCommandCreator()
}
