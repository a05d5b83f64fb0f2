package app.sdk.job

/**
 * A job as a task's config names it.
 */
data class JobConfig(val jobType: String)
