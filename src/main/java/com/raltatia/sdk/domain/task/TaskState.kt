/*
 * Seven states a task can hold, from waiting to error.
 */
package com.raltatia.sdk.domain.task

enum class TaskState {
  WAITING_FOR_TRIGGERS,
  READY,
  STARTED,
  COMPLETED,
  STOPPED,
  UNSCHEDULED,
  ERROR;

  companion object
}
