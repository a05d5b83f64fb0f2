/*
 * Formats a UByte as two lowercase hex digits, so 10 becomes "0a".
 */
package app.sdk.holder

internal object HexByteFormatter : (UByte) -> String {
    override fun invoke(byte: UByte): String {
        return byte.toString(16).padStart(2, '0')
    }
}
