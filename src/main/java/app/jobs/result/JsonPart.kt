/*
 * Writes an object's own fields as JSON by reflection. Both the snapshot's parts and the results
 * that call fieldsToJson directly use it.
 */
package app.jobs.result

import org.json.JSONObject
import java.lang.reflect.Modifier

/**
 * A part of the core snapshot as JSON: each field under its snake_case name, parts nested. A value
 * the device could not give (null, or CellInfo.UNAVAILABLE's Integer.MAX_VALUE) is left out.
 */
interface JsonPart {
    fun toJson(): JSONObject = fieldsToJson(this)
}

fun fieldsToJson(part: Any): JSONObject {
    val json = JSONObject()
    // declaredFields excludes inherited fields, so a superclass's values must be added by the
    // caller.
    for (field in part.javaClass.declaredFields) {
        // Static fields, such as a companion's constants, are not instance data.
        if (Modifier.isStatic(field.modifiers)) continue
        // Kotlin backing fields are private, so access is opened before they are read.
        field.isAccessible = true
        val value = when (val v = field.get(part)) {
            is JsonPart -> v.toJson()
            // v is boxed, so an Int field matches only Int.MAX_VALUE and a Long field only
            // Long.MAX_VALUE.
            Int.MAX_VALUE, Long.MAX_VALUE -> null
            else -> v
        }
        // For example, "cellRxBytes" becomes "cell_rx_bytes", and putOpt skips null values.
        json.putOpt(field.name.replace(CAMEL_HUMP, "$1_$2").lowercase(), value)
    }
    return json
}

private val CAMEL_HUMP = Regex("([a-z0-9])([A-Z])")
