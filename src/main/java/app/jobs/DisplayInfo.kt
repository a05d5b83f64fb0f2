package app.jobs

import app.jobs.result.JsonPart

/** The default display: its real size in pixels, density, refresh rate, rotation and HDR support. */
data class DisplayInfo(
    val widthPixels: Int?, val heightPixels: Int?, val densityDpi: Int?, val rotation: Int?, val displayName: String?,
    val xdpi: Float?, val refreshRate: Float?, val ydpi: Float?, val isHdr: Boolean?
) : JsonPart
