/*
 * Reports whether a call-state condition holds. ON_CALL is triggered while the monitor's
 * currentState equals onCallState, and every other type while it differs. triggerType is copied
 * from the configured type at construction.
 */
package app.trigger

import monitor.CallStateMonitor
import app.sdk.callback.BaseTrigger
import com.raltatia.sdk.data.trigger.CallStateTriggerType
import com.raltatia.sdk.data.trigger.TriggerType

class CallStateTrigger(
    val callStateType: CallStateTriggerType,
    val callState: CallStateMonitor
) : BaseTrigger(callState) {

    override val triggerType: TriggerType = callStateType.triggerType

    override val isTriggered: Boolean
        get() = if (callStateType == CallStateTriggerType.ON_CALL) {
            callState.currentState == callState.onCallState
        } else {
            callState.currentState != callState.onCallState
        }
}
