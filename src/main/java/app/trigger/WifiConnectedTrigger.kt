package app.trigger

import monitor.WifiConnectionMonitor
import app.sdk.callback.BaseTrigger
import com.raltatia.sdk.data.trigger.TriggerType
import com.raltatia.sdk.data.trigger.WifiConnectedTriggerType

class WifiConnectedTrigger(
    val wifiTriggerType: WifiConnectedTriggerType,
    val wifiConnection: WifiConnectionMonitor
) : BaseTrigger(wifiConnection) {

    override val triggerType: TriggerType = wifiTriggerType.triggerType

    /**
     * CONNECTED fires while isWifiConnected is true. Every other type fires while it is false.
     */
    override val isTriggered: Boolean
        get() = if (wifiTriggerType == WifiConnectedTriggerType.CONNECTED) {
            wifiConnection.isWifiConnected
        } else {
            !wifiConnection.isWifiConnected
        }

    /**
     * Equality ignores wifiConnection, so two triggers of the same type over different monitors compare
     * equal. hashCode uses the same two fields to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WifiConnectedTrigger

        if (wifiTriggerType != other.wifiTriggerType) return false
        if (triggerType != other.triggerType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = wifiTriggerType.hashCode()
        result = 31 * result + triggerType.hashCode()
        return result
    }

}
