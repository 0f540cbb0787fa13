package com.sina.lib.common.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Times as the server exchanges them ("yyyy-MM-dd HH:mm:ss") and as lists display them.
 */
object TimeUtil {
    private const val SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss"

    @JvmStatic
    fun now(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Parses a server time string to epoch millis; a plain number is taken as millis already.
     * An empty or unreadable string gives 0.
     */
    @JvmStatic
    fun parseTime(time: String?): Long {
        if (time.isNullOrBlank()) {
            return 0L
        }
        // A digits-only string such as "1500000000000" is returned as millis before the date
        // pattern is tried.
        time.trim().toLongOrNull()?.let { return it }
        return try {
            // A new SimpleDateFormat on each call, since instances are not thread-safe. Parsing
            // uses the device time zone.
            SimpleDateFormat(SERVER_PATTERN, Locale.US).parse(time.trim())?.time ?: 0L
        } catch (e: ParseException) {
            0L
        }
    }

    /**
     * Formats epoch millis as a server time string, the inverse of [parseTime].
     */
    @JvmStatic
    fun format(time: Long): String {
        return SimpleDateFormat(SERVER_PATTERN, Locale.US).format(Date(time))
    }

    /**
     * Display time scaled to its distance from now: "HH:mm" today, "昨天 HH:mm" yesterday,
     * "M月d日" earlier this year, "yyyy年M月d日" before.
     */
    @JvmStatic
    fun scopeFormat(time: Long): String {
        val then = Calendar.getInstance().apply { timeInMillis = time }
        val today = Calendar.getInstance()
        // Calendar.add rolls over year ends, so on 1 January, 31 December counts as yesterday.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        val pattern = when {
            sameDay(then, today) -> "HH:mm"
            sameDay(then, yesterday) -> "昨天 HH:mm"
            then.get(Calendar.YEAR) == today.get(Calendar.YEAR) -> "M月d日"
            else -> "yyyy年M月d日"
        }
        return SimpleDateFormat(pattern, Locale.CHINA).format(Date(time))
    }

    private fun sameDay(a: Calendar, b: Calendar): Boolean {
        // Compares calendar days, not a 24-hour span: 23:59 and 00:01 the next morning are
        // different days.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }
}
