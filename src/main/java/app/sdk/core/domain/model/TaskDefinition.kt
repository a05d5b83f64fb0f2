/*
 * Stores a task definition as JSON and rebuilds it from JSON. toJson writes each property under a
 * fixed snake_case key and nests the schedule in its own object, and fromJson reads the same keys
 * back through the companion's helpers. Triggers and the schedule type travel as enum constant
 * names, so renaming a constant breaks reading JSON written earlier. Only id, name and schedule
 * are required; the other keys fall back to defaults when absent.
 */
package app.sdk.core.domain.model

import com.raltatia.sdk.data.trigger.TriggerType
import com.raltatia.sdk.domain.schedule.Schedule
import com.raltatia.sdk.domain.schedule.ScheduleType
import org.json.JSONArray
import org.json.JSONObject

/**
 * A task as the back config defines it (and as the task store keeps it): its jobs by type name,
 * its triggers, its schedule and flags.
 */
data class TaskDefinition(
    val taskId: Long,
    val name: String,
    val dataEndpoint: String?,
    val jobs: List<String>,
    val executeTriggers: List<TriggerType>,
    val interruptionTriggers: List<TriggerType>,
    val schedule: Schedule,
    val savePartialJobsResults: Boolean,
    val isNetworkIntensive: Boolean,
    val rescheduleOnFailFromThisTaskOnwards: String
) {
    /**
     * putOpt leaves data_endpoint out when it is null. fromJson's isNull check is true for an
     * absent key as well as for a JSON null, so that absence reads back as null.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("id", taskId).put("name", name).putOpt("data_endpoint", dataEndpoint)
        .put("jobs", JSONArray(jobs))
        .put("execute_triggers", JSONArray(executeTriggers.map { it.name }))
        .put("interruption_triggers", JSONArray(interruptionTriggers.map { it.name }))
        .put("schedule", scheduleToJson(schedule))
        .put("save_partial_results", savePartialJobsResults).put("network_intensive", isNetworkIntensive)
        .put("reschedule_on_fail_from", rescheduleOnFailFromThisTaskOnwards)

    companion object {
        // JvmStatic lets Java call TaskDefinition.fromJson directly. A missing id, name or
        // schedule makes getLong, getString or getJSONObject throw JSONException. A missing jobs
        // or trigger array reads as an empty list. save_partial_results defaults to true and
        // network_intensive to false. An unknown trigger name makes TriggerType.valueOf throw
        // IllegalArgumentException.
        @JvmStatic
        fun fromJson(json: JSONObject) = TaskDefinition(
            json.getLong("id"), json.getString("name"),
            if (json.isNull("data_endpoint")) null else json.getString("data_endpoint"),
            strings(json.optJSONArray("jobs")),
            strings(json.optJSONArray("execute_triggers")).map { TriggerType.valueOf(it) },
            strings(json.optJSONArray("interruption_triggers")).map { TriggerType.valueOf(it) },
            scheduleFromJson(json.getJSONObject("schedule")),
            json.optBoolean("save_partial_results", true), json.optBoolean("network_intensive", false),
            json.optString("reschedule_on_fail_from", "")
        )

        // A null array gives an empty list; otherwise element i is array.getString(i), so
        // ["a","b"] becomes listOf("a", "b").
        private fun strings(array: JSONArray?): List<String> =
            if (array == null) emptyList() else List(array.length()) { array.getString(it) }

        // Must mirror scheduleFromJson key for key: a key written here but not read there resets
        // that field to its default on reload.
        private fun scheduleToJson(s: Schedule): JSONObject = JSONObject()
            .put("type", s.scheduleType.name).put("initial_delay", s.initialDelayInMillis)
            .put("repeat_period", s.repeatPeriodInMillis).put("repeat_count", s.repeatCount)
            .put("spacing_delay", s.spacingDelayInMillis).put("manual", s.manualExecution)
            .put("consent_required", s.consentRequired).put("reschedule_for_triggers", s.rescheduleForTriggers)
            .put("long_running_on_short_schedule", s.isLongRunningOnShortSchedule).put("backoff", s.backoffEnabled)
            .put("current_execution_count", s.currentExecutionCount)
            .put("last_successful_execution_time", s.lastSuccessfulExecutionTime)
            .put("schedule_execution_time", s.scheduleExecutionTime).put("time_added", s.timeAddedInMillis)
            .put("starting_execution_time", s.startingExecutionTime)

        // Missing keys read as 0 or false, with three exceptions: last_successful_execution_time
        // defaults to -1, consent_required to true and type to INTERVAL. An unknown type name
        // throws IllegalArgumentException.
        private fun scheduleFromJson(j: JSONObject) = Schedule(
            initialDelayInMillis = j.optLong("initial_delay"),
            repeatPeriodInMillis = j.optLong("repeat_period"),
            repeatCount = j.optInt("repeat_count"),
            currentExecutionCount = j.optInt("current_execution_count"),
            lastSuccessfulExecutionTime = j.optLong("last_successful_execution_time", -1),
            scheduleExecutionTime = j.optLong("schedule_execution_time"),
            timeAddedInMillis = j.optLong("time_added"),
            startingExecutionTime = j.optLong("starting_execution_time"),
            spacingDelayInMillis = j.optLong("spacing_delay"),
            scheduleType = ScheduleType.valueOf(j.optString("type", ScheduleType.INTERVAL.name)),
            manualExecution = j.optBoolean("manual"),
            consentRequired = j.optBoolean("consent_required", true),
            rescheduleForTriggers = j.optBoolean("reschedule_for_triggers"),
            isLongRunningOnShortSchedule = j.optBoolean("long_running_on_short_schedule"),
            backoffEnabled = j.optBoolean("backoff")
        )
    }
}
