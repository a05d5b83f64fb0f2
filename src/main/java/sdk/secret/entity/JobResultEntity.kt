package sdk.secret.entity

/** A stored job result: its task, its type and its JSON. */
data class JobResultEntity(
    @JvmField val id: Long,
    @JvmField val taskId: Long,
    @JvmField val taskName: String,
    @JvmField val type: String,
    @JvmField val json: String
)
