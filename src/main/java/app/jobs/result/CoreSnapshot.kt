/*
 * Gathers one reading of each CoreParts part, the location, and the job and config metadata into
 * the core job's result. toJson writes the fields through fieldsToJson and then corrects the keys
 * that reflection alone gets wrong: the task, the cell list and an empty extractors string.
 */
package app.jobs.result

import app.jobs.DisplayInfo
import app.sdk.job.JobResult
import com.raltatia.sdk.data.job.JobType
import org.json.JSONArray
import org.json.JSONObject

/**
 * The core job's snapshot of the device and its networks. cellInfo holds the cells as a JSON array's
 * text; extractors the richest cell extractor's JSON, empty when none ran.
 */
class CoreSnapshot(
    val jobId: String, taskId: Long, task: String, val jobName: String, val endpoint: String?, val timestamp: Long,
    val deviceId: String, val clock: String, val clockTime: Long, val sdkKey: String, val osRelease: String,
    val sequence: Int, val configId: Long, val configVersion: Long, val configName: String,
    val configChecksum: String, val serviceState: ServiceStateInfo, val battery: BatteryInfo,
    val location: LocationSnapshot, val simState: SimState, val telephony: TelephonyState, val simInfo: SimInfoHolder,
    val cellInfo: String?, val networkType: Int, val phone: PhoneCapabilities, val extractors: String,
    val wifi: WifiResult, val networkCapabilities: NetworkCapabilities, val systemFeatures: SystemFeatures,
    val display: DisplayInfo, val gsmCell: GsmCell, val lteCell: LteCell, val cdmaCell: CdmaCell,
    val wcdmaCell: WcdmaCell, val carrierId: CarrierIdInfo, val hiddenSignalStrength: HiddenSignalStrength,
    val power: PowerState, val connectivity: ConnectivityInfo, val signalStrengths: SignalStatus,
    val dataUsage: DataUsage
) : JobResult(JobType.CORE.name) {

    init {
        // taskId and task are constructor parameters, not fields. They live only in JobResult's
        // properties, which fieldsToJson does not read, because it sees only this class's declared
        // fields.
        this.taskId = taskId
        this.taskName = task
    }

    /**
     * fieldsToJson first writes cell_info as text, and putOpt then replaces it with the parsed
     * array. A null cellInfo leaves the key absent, and text that is not an array makes JSONArray
     * throw. An extractors value of "" is removed, while non-empty text stays a string.
     */
    override fun toJson(): JSONObject = fieldsToJson(this)
        .put("task_id", taskId).put("task_name", taskName)
        .putOpt("cell_info", cellInfo?.let { JSONArray(it) })
        .apply { if (extractors.isEmpty()) remove("extractors") }
}
