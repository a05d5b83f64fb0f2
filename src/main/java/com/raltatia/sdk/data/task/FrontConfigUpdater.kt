/*
 * Returns the config updater that SdkComponents supplies and adds no step of its own.
 */
package com.raltatia.sdk.data.task

import app.sdk.holder.SdkComponents
import com.raltatia.sdk.domain.ConfigUpdater

/**
 * Builds the config updater from the SDK's parts.
 */
class FrontConfigUpdater {
    fun create(): ConfigUpdater = SdkComponents.configUpdater()
}
