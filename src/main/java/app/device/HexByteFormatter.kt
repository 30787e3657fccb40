/*
 * Renders one byte as two lowercase hex digits, e.g. 10 becomes "0a".
 */
package app.device

internal val HEX_BYTE_FORMATTER: (UByte) -> CharSequence = {
    (it.toInt() and 0xff).toString(16).padStart(2, '0')
}
