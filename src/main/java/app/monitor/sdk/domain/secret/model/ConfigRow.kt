package app.monitor.sdk.domain.secret.model

/** A named value kept in the SDK database. */
data class ConfigRow(val name: String, val value: String)
