package common

import android.content.ContentResolver
import app.sdk.holder.DeviceInfo

/** What reading the system settings needs: the resolver, and the platform that tells where a setting lives. */
class SettingsReaderHolder(val deviceSdk: DeviceInfo, val resolver: ContentResolver)
