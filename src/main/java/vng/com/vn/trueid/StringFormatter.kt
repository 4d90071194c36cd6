/*
 * Formats with only the first argCount entries of args; Arrays.copyOf pads with nulls if argCount
 * exceeds the array size.
 */
package vng.com.vn.trueid

import java.util.Arrays

class StringFormatter {
    companion object {
        @JvmStatic
        fun formatString(args: Array<Any?>, argCount: Int, format: String, message: String): String {
            var result: String = String.format(format, *Arrays.copyOf(args, argCount))
            return result
        }
    }
}
