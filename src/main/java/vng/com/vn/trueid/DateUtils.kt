/*
 * Date and string helpers. They format and parse dates with SimpleDateFormat in the device locale,
 * turn day-month-year strings into yyMMdd codes, and pick the next 25, 40 or 60 year anniversary
 * of a yyMMdd date. They also test whether text is JSON and decode Base64 image text into a
 * Bitmap. normalizeDate chains parseDate into formatDate, and nextBirthDayCode builds on addYears.
 */
package vng.com.vn.trueid

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import vng.com.vn.trueid.utils.Helpers

fun Date.formatDate(dateFormat: String, timeZone: TimeZone = TimeZone.getDefault()): String {
    val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())
    sdf.timeZone = timeZone
    return sdf.format(this)
}

fun String.parseDate(dateFormat: String = "dd/MM/yyyy"): Date {
    val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())
    val utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))

    // A null result from parse falls back to the current time. Text that does not match the
    // pattern throws ParseException to the caller, which normalizeDate catches.
    val date = sdf.parse(this) ?: Date()
    utcCal.time = date
    return utcCal.time
}

fun toYyMMdd(dateString: String): String {
    // The literal phrase and any unparseable input both return "991231". Input is ddMMyyyy with no
    // separators, so "05032021" gives "210305".
    if (dateString.equals("Không Thời Hạn", ignoreCase = true)) return "991231"
    try {
        val sdf = SimpleDateFormat("ddMMyyyy", Locale.getDefault())
        val cal = Calendar.getInstance()
        cal.time = sdf.parse(dateString) ?: Date()
        val outSdf =
            SimpleDateFormat("yyMMdd", Locale.getDefault())
        return outSdf.format(cal.time)
    } catch (e: ParseException) {
    }
    return "991231"
}

fun addYears(dateString: String?, format: String?, years: Int): Calendar {
    // Both the pattern and the text go straight to SimpleDateFormat, so a mismatch throws
    // ParseException to the caller.
    val sdf = SimpleDateFormat(format)
    val cal = Calendar.getInstance()
    cal.time = sdf.parse(dateString)
    cal.add(Calendar.YEAR, years)
    return cal
}

fun normalizeDate(dateStr: String): String {
    if (dateStr.isEmpty()) return ""

    var dateReformat = ""
    // For example, "03/2020" has 2 parts and becomes "01/03/2020". "2020" has 1 part and length 4,
    // so it becomes "01/01/2020".
    val partsCount = dateStr.split("/").size

    when (partsCount) {
        3 -> dateReformat = dateStr
        2 -> dateReformat = "01/$dateStr"
        else -> {
            if (dateStr.length == 4)
                dateReformat = "01/01/$dateStr"
        }
    }
    // Any other shape leaves dateReformat empty, which fails to parse, so the catch returns the
    // input unchanged.
    return try {
        dateReformat.parseDate().formatDate("dd/MM/yyyy")
    } catch (ex: Exception) {
        ex.printStackTrace()
        dateStr
    }
}


fun nextBirthDayCode(birthDay: String): String {
    val currenttime = Calendar.getInstance(TimeZone.getDefault())
    val sdf: DateFormat = SimpleDateFormat("yyMMdd", Locale.getDefault())
    Helpers.logError("currdate  ${currenttime.time} nextBirthDay ${addYears(birthDay, "yyMMdd", 25).time}")
    // The result is the first of the 25th, 40th and 60th anniversaries that is still after now.
    // For example, "900115" parses as 1990-01-15. In 2024 the 25th anniversary (2015) has passed
    // but the 40th (2030-01-15) has not, giving "300115".
    val nextBirthDay25 = addYears(birthDay, "yyMMdd", 25)
    val nextBirthDay40 = addYears(birthDay, "yyMMdd", 40)
    val nextBirthDay60 = addYears(birthDay, "yyMMdd", 60)

    return when {
        currenttime.before(nextBirthDay25) -> {
            Helpers.logError("date : add 25")
            sdf.format(nextBirthDay25.time)
        }
        currenttime.before(nextBirthDay40) -> {
            Helpers.logError("date : add 40")
            sdf.format(nextBirthDay40.time)
        }
        currenttime.before(nextBirthDay60) -> {
            Helpers.logError("date : add 60")
            sdf.format(nextBirthDay60.time)
        }
        else -> {
            Helpers.logError("date : > 60")
            "991231"
        }
    }
}

fun String.isJson(): Boolean {
    if (isEmpty())
        return false
    // A JSON object is tried first, then an array, and either success returns true.
    try {
        JSONObject(this)
    } catch (ex: JSONException) {
        try {
            JSONArray(this)
        } catch (ex: JSONException) {
            return false
        }
    }
    return true
}

fun String.decodeBase64Bitmap(): Bitmap {
    // Everything up to the first comma, such as a data-URI header, is dropped. With no comma,
    // indexOf gives -1 and the whole string is decoded.
    val decodeString = substring(indexOf(",") + 1)
    val decodeBytes = Base64.decode(decodeString, Base64.DEFAULT)
    return BitmapFactory.decodeByteArray(decodeBytes, 0, decodeBytes.size)
}
