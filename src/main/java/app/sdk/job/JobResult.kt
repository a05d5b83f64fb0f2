/*
 * Base result type. toJson parses the stored text afresh on each call and uses an empty object
 * when none is stored; resultString and toString are both built from it.
 */
package app.sdk.job

import org.json.JSONObject

/**
 * What a job produced, of the job's type, for the task it ran in. Stored results keep their JSON.
 */
open class JobResult(val type: String, private val json: String? = null) {
    var taskId: Long = 0
    var taskName: String = ""

    /** The task's name, which the app's listeners know a manual task by. */
    val code: String get() = taskName

    /** The JSON as text, as the app's listeners receive it. */
    val resultString: String get() = toJson().toString()

    /** The event a results report files this result under (its task unless stored), and the name it gives it. */
    open fun jobId(): Long = taskId
    fun jobName(): String = type

    open fun toJson(): JSONObject = JSONObject(json ?: "{}")

    /**
     * Example: type speed, taskId 12 and no JSON give speed:12:{}.
     */
    override fun toString(): String = "$type:$taskId:${toJson()}"
}
