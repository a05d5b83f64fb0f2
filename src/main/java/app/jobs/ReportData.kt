/*
 * SummaryData returns its stored row id as jobId, the kind of id that SendResultsJob deletes by
 * after an upload.
 */
package app.jobs

import app.sdk.job.JobResult

/**
 * A job's result as the result store gives it back: its row there, which is its event in the
 * results report, its type and its JSON.
 */
class SummaryData(val id: Long, type: String, json: String) : JobResult(type, json) {
    override fun jobId(): Long = id
}

// The results report's other parts, each with its own converter; no job in this SDK makes them.
interface CellData
interface LocationData
interface SensorData
interface SpeedResultData
interface WifiData {
    interface WifiRecord
}
