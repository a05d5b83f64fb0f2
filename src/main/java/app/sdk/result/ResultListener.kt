package app.sdk.result

/** Hears of a manual task's run: its start, each result as it comes, its completion and its errors. */
interface ResultListener<T> {
    fun notifyStart(taskId: String?)
    fun notifyResultUpdate(taskId: String?, name: String?, value: T)
    fun notifyComplete(taskId: String?, result: T)
    fun notifyError(taskId: String?, name: String?, errorMessage: String?)
}
