/*
 * Reads stored speed test data from a SpeedtestDao through AsyncTask subclasses, each paired with
 * its own listener interface. doInBackground queries the DAO on a background thread, and
 * onPostExecute passes the value, possibly null, to the listener. Every task holds its DAO and
 * listener only through weak references. A collected DAO therefore yields a null result, and a
 * collected listener means the result is dropped without notice.
 */
package meteor.test.and.grade.internet.connection.speed.fragments

import android.os.AsyncTask
import app.performance.ui.SpeedtestResult
import meteor.test.and.grade.internet.connection.speed.dao.SpeedtestDao
import java.lang.ref.WeakReference

/**
 * This DAO reference is strong, unlike those in the tasks, and nothing in this class starts a task
 * with it.
 */
class SpeedtestResultPuller(@JvmField val fetcher: SpeedtestDao) {
    enum class Type {
        LATEST, BEST, WORST
    }
    class SingleResultTask(fetcher: SpeedtestDao?, listener: SingleResultListener?, val type: Type) : AsyncTask<Void, Any, SpeedtestResult?>() {
        val fetcher: WeakReference<SpeedtestDao?>
        val listener: WeakReference<SingleResultListener?>
        override fun doInBackground(vararg params: Void?): SpeedtestResult? {
            // A null result can mean either that the DAO was collected or that the query returned
            // null, and the listener cannot tell which.
            return when (type) {
                Type.LATEST -> fetcher.get()?.latestResult()
                Type.BEST -> fetcher.get()?.bestResult()
                Type.WORST -> fetcher.get()?.worstResult()
            }
        }

        override fun onPostExecute(result: SpeedtestResult?) {
            val callback = listener.get()
            callback?.onResult(result)
        }

        init {
            this.fetcher = WeakReference(fetcher)
            this.listener = WeakReference(listener)
        }
    }

    interface SingleResultListener {
        fun onResult(resultOrNull: SpeedtestResult?)
    }

    class ListResultTask(fetcher: SpeedtestDao?, listener: ResultListListener?, val since: Long) : AsyncTask<Void, Any, List<SpeedtestResult?>?>() {
        val fetcher: WeakReference<SpeedtestDao?>
        val listener: WeakReference<ResultListListener?>
        /**
         * Returning a non-null-element list satisfies the nullable-element generic type because
         * Kotlin's List is covariant.
         */
        override fun doInBackground(vararg params: Void?): List<SpeedtestResult>? {
            return fetcher.get()?.resultsSince(since)
        }

        override fun onPostExecute(result: List<SpeedtestResult?>?) {
            val callback = listener.get()
            callback?.onResults(result)
        }

        init {
            this.fetcher = WeakReference(fetcher)
            this.listener = WeakReference(listener)
        }
    }

    interface ResultListListener {
        fun onResults(result: List<SpeedtestResult?>?)
    }

    class ValueTask(fetcher: SpeedtestDao?, listener: ValueListener?) : AsyncTask<Void, Any, Long?>() {
        val fetcher: WeakReference<SpeedtestDao?>
        val listener: WeakReference<ValueListener?>
        override fun doInBackground(vararg params: Void?): Long? {
            return fetcher.get()?.value()
        }

        override fun onPostExecute(result: Long?) {
            val callback = listener.get()
            callback?.onValue(result)
        }

        init {
            this.fetcher = WeakReference(fetcher)
            this.listener = WeakReference(listener)
        }
    }

    interface ValueListener {
        fun onValue(result: Long?)
    }

    class CountTask(fetcher: SpeedtestDao?, listener: CountListener?) : AsyncTask<Void, Any, Long?>() {
        val fetcher: WeakReference<SpeedtestDao?>
        val listener: WeakReference<CountListener?>
        override fun doInBackground(vararg params: Void?): Long? {
            // count is read as a property rather than called like the other queries.
            return fetcher.get()?.count
        }

        override fun onPostExecute(result: Long?) {
            val callback = listener.get()
            callback?.onCount(result)
        }

        init {
            this.fetcher = WeakReference(fetcher)
            this.listener = WeakReference(listener)
        }
    }

    interface CountListener {
        fun onCount(resultOrNull: Long?)
    }

    class ProgressTask(fetcher: SpeedtestDao?, listener: ProgressListener?) : AsyncTask<Void, Any, Float?>() {
        val fetcher: WeakReference<SpeedtestDao?>
        val listener: WeakReference<ProgressListener?>
        override fun doInBackground(vararg params: Void?): Float? {
            // Each line resolves the weak reference separately. If the DAO is collected between
            // the two reads, one value is null and the result falls back to 0.
            val total = fetcher.get()?.count
            val inError = fetcher.get()?.errorCount()
            // Share of results out of the total, 0 when nothing is stored
            return if (total != null && inError != null && total > 0) {
                // Multiplying by 1f forces floating-point division. For example, 3 errors out of
                // 12 gives 0.25, where plain Long division would give 0. A collected DAO also
                // yields 0, so the result is never null despite the nullable type.
                inError * 1f / total
            } else 0f
        }

        override fun onPostExecute(result: Float?) {
            val callback = listener.get()
            callback?.onProgress(result)
        }

        init {
            this.fetcher = WeakReference(fetcher)
            this.listener = WeakReference(listener)
        }
    }

    interface ProgressListener {
        fun onProgress(progress: Float?)
    }

}
