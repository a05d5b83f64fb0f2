package app.jobresult

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.DeadObjectException
import android.os.IBinder
import com.raltatia.sdk.data.task.JobResultTestIBinder
import com.raltatia.sdk.data.task.OnJobResultTestListener
import java.lang.ref.WeakReference

class JobResultServiceClient(context: Context) : JobResultClient(context) {

    val connection = object : ServiceConnection {

        // The listener is read here, so it must be set before the service connects. It is
        // registered with the remote binder before connectListener is told.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            binder = JobResultTestIBinder.Stub.asInterface(service)
            binder?.addListener(listener)
            connectListener?.onConnected()
        }

        // The remote process may already be gone, so removal can throw DeadObjectException. That
        // is ignored, and binder is cleared either way.
        override fun onServiceDisconnected(name: ComponentName) {
            try {
                binder?.removeListener(listener)
            } catch (e: DeadObjectException) {
            }
            binder = null
        }
    }

    var binder: JobResultTestIBinder? = null
    var listener: OnJobResultTestListener? = null

    /**
     * Holds the client only weakly so the remote stub does not keep it alive. Events that arrive
     * after the client is collected are dropped.
     */
    class WeakJobResultListener(
        client: JobResultClient
    ) : OnJobResultTestListener.Stub() {

        val clientRef: WeakReference<JobResultClient> = WeakReference(client)

        override fun onStart(jobName: String?) {
            val client = clientRef.get()
            if (client != null) { client.resultListener?.onStart(jobName) }
        }

        override fun onComplete(taskId: String?, testName: String?) {
            val client = clientRef.get()
            if (client != null) {
                client.resultListener?.onComplete(taskId, testName)
            }
        }

        override fun onResultUpdate(taskId: String?, name: String?, value: String?) {
            val client = clientRef.get()
            if (client != null) {
                client.resultListener?.onResultUpdate(taskId, name, value)
            }
        }

        override fun onError(taskId: String?, name: String?, errorMessage: String?) {
            val client = clientRef.get()
            if (client != null) {
                client.resultListener?.onError(taskId, name, errorMessage)
            }
        }

        override fun onStop(taskId: String?) {
            val client = clientRef.get()
            if (client != null) { client.resultListener?.onStop(taskId) }
        }
    }
}
