/*
 * Lists the planner's possible verdicts for a task, from running now to lacking consent.
 */
package com.raltatia.sdk.domain.task

/**
 * What the planner decides for a task. TaskScheduler switches on the ordinals, so the order is fixed.
 */
enum class ExecutionState {
    EXECUTE_IMMEDIATELY,
    EXECUTE_IMMEDIATELY_IGNORE_DELAY,
    EXECUTE_LATER,
    WAITING_FOR_TRIGGERS,
    SCHEDULE,
    DO_NOTHING,
    DO_NOT_HAVE_CONSENT
}
