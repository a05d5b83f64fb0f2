/*
 * One cell-reading strategy: extract reads a CellInfoReader, and resultAsJson gives the kept
 * result.
 */
package common.measurement.source

import app.telephony.CellInfoReader

/** Reads the cells in one way of its own; its result stays until cleared. */
interface Extractor {
    val resultAsJson: String

    fun extract(source: CellInfoReader)

    fun clear()
}
