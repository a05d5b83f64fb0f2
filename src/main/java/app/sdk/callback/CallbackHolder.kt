/*
 * Holds one optional SdkResultListener that receives TriggerCallbackHolder events.
 */
package app.sdk.callback

import app.trigger.TriggerCallbackHolder

class CallbackHolder {

    interface SdkResultListener {
        fun onEvent(holder: TriggerCallbackHolder)
    }

    var listener: SdkResultListener? = null

}
