package com.raltatia.sdk.domain.model

/**
 * A task as the SDK lists it: its name, the list it comes from and when it runs next.
 */
data class TaskInfo(val name: String, val type: String, val executionTime: Long?)
