/*
 * A job's stages: ready, started, then finished or error.
 */
package com.raltatia.sdk.domain.job

enum class JobState { READY, STARTED, FINISHED, ERROR }
