/*
 * Reads the whole file at once as UTF-8 text and trims it.
 */
package app.sdk.util

import java.io.File

object StringUtils {
    /** The file's text without surrounding white space; throws when the file cannot be read. */
    @JvmStatic
    fun getFileContent(file: File): String = file.readText().trim()
}
