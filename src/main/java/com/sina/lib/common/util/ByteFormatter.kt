/*
 * Formats byte counts as readable sizes and turns empty strings into null.
 */
package com.sina.lib.common.util

class ByteFormatter {
    companion object {
        fun nullIfEmpty(s: String?): String? {
            return if (s.isNullOrEmpty()) null else s
        }

        /**
         * For 1536, log base 1024 is about 1.06, so i is 1, the letter is K, and the result is
         * "1.5 KB". The decimal separator follows the default locale.
         */
        fun formatSize(l: Long): String {
            if (l < 1024) return "$l B"
            val d = l.toDouble()
            val i = (Math.log(d) / Math.log(1024.0)).toInt()
            val value = "KMGTPE"[i - 1]
            return String.format("%.1f %sB", d / Math.pow(1024.0, i.toDouble()), value)
        }
    }
}
