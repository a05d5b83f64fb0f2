package app.sdk.core.domain.db.entity

/** A stored trigger: its key and its type's name. */
data class TriggerRow(val key: String, val type: String)
