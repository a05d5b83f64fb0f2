package com.raltatia.sdk.data.task

import app.sdk.holder.SdkComponents
import com.raltatia.sdk.domain.ConfigUpdater

/**
 * Builds the updater for the front config from the SDK's parts.
 */
class FrontConfigUpdater {
    fun create(): ConfigUpdater = ConfigUpdater(
        SdkComponents.frontConfigInitialiser, SdkComponents.dependencies.downloader, SdkComponents.sdkSettings
    )
}
