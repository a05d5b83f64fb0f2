package sdk.callback

import app.jobresult.JobResultClient
import app.jobresult.JobResultClient.ConnectListener
import app.jobresult.JobResultClient.JobResultListener

/**
 * Forwards every JobResultClient callback unchanged to the optional listener. It keeps serviceBinder but
 * adds no behaviour of its own.
 */
abstract class TaskCallbackAdapter(val serviceBinder: JobResultClient
) : JobResultListener, ConnectListener {
    /**
     * While this is null, every callback is dropped. Nothing is queued for a listener set later.
     */
    var listener: TaskListener? = null
    interface TaskListener  {
        fun onConnected()
        fun onResultUpdate(messageId:String?, jobId:String?, result:String?)
        fun onComplete(messageId:String?, result:String?)
        fun onError(messageId:String?, jobId:String?, error:String?)
        fun onStart(messageId:String?)
        fun onStop(messageId:String?)
    }
    override fun onConnected(){
        listener?.onConnected()
    }
    override fun onComplete(messageId: String?, result: String?) {
        listener?.onComplete(messageId, result)
    }
    override fun onError(messageId: String?, jobId: String?, error: String?) {
        listener?.onError(messageId, jobId, error)
    }

    override fun onStart(messageId: String?) {
        listener?.onStart(messageId)
    }

    override fun onStop(messageId: String?) {
        listener?.onStop(messageId)
    }
    override fun onResultUpdate(messageId: String?, jobId: String?, result: String?) {
        listener?.onResultUpdate(messageId, jobId, result)
    }

}
