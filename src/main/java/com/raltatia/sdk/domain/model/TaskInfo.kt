package com.raltatia.sdk.domain.model

/**
 * A task as the SDK lists it: its name and the list it comes from.
 */
data class TaskInfo(val name: String, val type: String)
