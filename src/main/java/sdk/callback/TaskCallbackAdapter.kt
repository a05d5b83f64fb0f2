/*
 * Gives a caller one settable TaskListener for connection, progress, completion, error, start and
 * stop events, in place of implementing both client listener interfaces itself.
 */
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
     * Starts null and can be replaced at any time. While it is null, each override's safe call
     * drops the event, so nothing is queued for a listener set later.
     */
    var listener: TaskListener? = null
    /**
     * Has the same six methods as the two client interfaces, so each override below passes its
     * arguments on without change.
     */
    interface TaskListener  {
        fun onConnected()
        fun onResultUpdate(taskId:String?, jobName:String?, result:String?)
        fun onComplete(taskId:String?, result:String?)
        fun onError(taskId:String?, jobName:String?, error:String?)
        fun onStart(taskId:String?)
        fun onStop(taskId:String?)
    }
    override fun onConnected(){
        listener?.onConnected()
    }
    override fun onComplete(taskId: String?, result: String?) {
        listener?.onComplete(taskId, result)
    }
    override fun onError(taskId: String?, jobName: String?, error: String?) {
        listener?.onError(taskId, jobName, error)
    }

    override fun onStart(taskId: String?) {
        listener?.onStart(taskId)
    }

    override fun onStop(taskId: String?) {
        listener?.onStop(taskId)
    }
    override fun onResultUpdate(taskId: String?, jobName: String?, result: String?) {
        listener?.onResultUpdate(taskId, jobName, result)
    }

}
