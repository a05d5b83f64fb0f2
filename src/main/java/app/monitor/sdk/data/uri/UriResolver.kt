/*
 * Builds content URIs with the authority fixed at construction.
 */
package app.monitor.sdk.data.uri

import android.net.Uri
import app.monitor.sdk.domain.secret.entity.EntityDescriptor

/**
 * The content URI of a table of the SDK's content provider.
 */
class UriResolver(private val authority: String) {
    fun resolve(entity: EntityDescriptor<*>): Uri =
        Uri.Builder().scheme("content").authority(authority).appendPath(entity.tableName).build()
}
