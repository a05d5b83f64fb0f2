/*
 * runExtractors feeds one CellInfoReader to every extractor in list order, and clearResults clears
 * each one; with an empty list, both do nothing.
 */
package app.jobs

import app.sdk.holder.DeviceInfo
import app.telephony.CellInfoReader
import common.measurement.source.Extractor
import domain.repository.ConfigRepository

/**
 * The cell extractors that the core job runs when the config's cell settings enable them, with the
 * cells they read and an extractor that finds nothing.
 */
class ExtractorsHolder(
    val configRepository: ConfigRepository,
    val deviceSdk: DeviceInfo,
    val cellInfoSource: CellInfoReader,
    val extractors: List<Extractor>
) {
    /**
     * Gives an empty string as its JSON, and its extract and clear do nothing.
     */
    val emptyExtractor: Extractor = object : Extractor {
        override val resultAsJson = ""
        override fun extract(source: CellInfoReader) {}
        override fun clear() {}
    }

    fun runExtractors(source: CellInfoReader) = extractors.forEach { it.extract(source) }

    fun clearResults() = extractors.forEach { it.clear() }
}
