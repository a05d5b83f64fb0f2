package sdk.secret.entity

/** A registered receiver type: its row id and its name. */
data class ReceiverEntity(@JvmField val id: Long, @JvmField val name: String)
