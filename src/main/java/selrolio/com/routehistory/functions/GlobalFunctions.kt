/*
 * Collects app-wide helpers: distance and date formatting that read the KmMi preference from
 * AppPreferences, timestamp parsing that tries several patterns in turn, hashing and file
 * utilities, and the premium checks. checkNoAds asks checkPremiumAddon, which first asks
 * checkCloudPaidMember. That check compares ApplicationToken02 with a hash of the signed-in uid
 * plus ApplicationToken01, and through checkNeedUpdateCloudPaidMember it calls a Firebase callable
 * function. Start.updateCloudPaidMember keeps only one such call in flight.
 * registerCloudPaidMember writes the token pair that later checks recompute.
 */
package selrolio.com.routehistory.functions

import android.app.Application
import android.content.res.Configuration
import android.graphics.Color
import android.util.Base64
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate

import selrolio.com.routehistory.LocationManagerService
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.Constants
import selrolio.com.routehistory.global.Start

import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase

import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.round
import kotlin.math.roundToLong

/**
 * A null locale falls back to Locale.ENGLISH rather than the device locale, so month names,
 * weekday names and AM/PM markers format and parse the same on every device.
 */
fun getSimpleDateFormat(pattern: String = "yyyy-MM-dd'T'HH:mm:ssXXX", locale: Locale? = null): SimpleDateFormat {
    return if (locale == null) {
        SimpleDateFormat(pattern, Locale.ENGLISH)
    } else {
        SimpleDateFormat(pattern, locale)
    }
}

/**
 * Integer division drops leftover milliseconds, and hours do not wrap at 24: 90061000 ms gives
 * 90061 s, shown as 25:01:01.
 */
fun getHHmmssString(millisec: Long): String {
    val sec = millisec / 1000
    return "%02d:%02d:%02d".format(sec / 3600, sec % 3600 / 60, sec % 60)
}

/**
 * Rounds to two decimals: 1234.5 m gives 1.2345 km, times 100 is 123.45, which rounds to 123, so
 * the result is 1.23.
 */
fun getMeterToKm(meter: Float): Float {
    return round((meter / 1000) * 100) / 100
}

/**
 * Uses 1.609 km per mile and keeps two decimals: 1.61 km gives 100.06 after scaling, which rounds
 * to 100, so the result is 1.0 mi.
 */
fun getkmToMi(km: Float): Float {
    return (round((km / 1.609f) * 100)) / 100
}

/**
 * Uses 3.281 feet per meter and keeps two decimals: 10 m gives 32.81 ft.
 */
fun getMeterToFeet(meter: Float): Float {
    return (round((meter * 3.281f) * 100)) / 100
}

/**
 * A KmMi preference of 0 means kilometres and any other value means miles. The cast requires the
 * stored value to be an Int.
 */
fun getKmMi(): String {
    val kmMiMode = AppPreferences.get(AppPreferences.AppPreferenceKeys.KmMi.name) as Int
    return if (kmMiMode == 0) "km" else "mi"
}

fun getMeterFeet(): String {
    val kmMiMode = AppPreferences.get(AppPreferences.AppPreferenceKeys.KmMi.name) as Int
    return if (kmMiMode == 0) "m" else "ft"
}

/**
 * Converts to km first, then to miles when the preference is not 0. For example, 1609 m becomes
 * 1.61 km, then 1.0 mi, and is printed as "1.0mi".
 */
fun getDistanceString(meter: Float): String {
    //KM
    val km = getMeterToKm(meter)

    return when (AppPreferences.get(AppPreferences.AppPreferenceKeys.KmMi.name) as Int) {
        0 -> {
            "${km}${getKmMi()}"
        }
        else -> {
            //mi
            "${getkmToMi(km)}${getKmMi()}"
        }
    }
}

/**
 * Formats epoch milliseconds. Without a timeZone, the formatter uses the device's default zone.
 */
fun getDateTime(time: Long, pattern: String = "yyyy-MM-dd HH:mm:ss", locale: Locale? = null, timeZone: TimeZone? = null): String {
    val sdFormat = getSimpleDateFormat(pattern, locale)
    if (timeZone != null) {
        sdFormat.timeZone = timeZone
    }
    return sdFormat.format(Date(time))
}

/**
 * Returns null instead of throwing when parsing fails. parse(String) need not consume the whole
 * text, so trailing characters after a match are ignored.
 */
fun getStringToDate(date: String, pattern: String = "yyyy-MM-dd", locale: Locale? = null, timeZone: TimeZone? = null): Date? {

    var retDate : Date? = null

    val sdFormat = getSimpleDateFormat(pattern, locale)
    if (timeZone != null) {
        sdFormat.timeZone = timeZone
    }

    try {
        retDate = sdFormat.parse(date)
    } catch (ex: Exception) {
    }

    return retDate
}

/**
 * Gives whole seconds since the epoch, the unit that getUnixTimeDiff callers in this file compare.
 */
fun getUnixTime(): Long {
    return System.currentTimeMillis() / 1000
}

fun getUnixTimeMillis(): Long {
    return System.currentTimeMillis()
}

/**
 * Ads stay hidden for premium users, or while Start.noAdsTime minus now lies between 0 and
 * Constants.noAdsLimitTime inclusive. A noAdsTime already in the past gives a negative diff and
 * ads return.
 */
fun checkNoAds(): Boolean {
    if (checkPremiumAddon()) return true
    val unixTimeDiff = getUnixTimeDiff(getUnixTime(), Start.noAdsTime)
    return !(unixTimeDiff < 0 || unixTimeDiff > Constants.noAdsLimitTime)
}

fun checkPremiumAddon(): Boolean {
    if (checkCloudPaidMember()) return true

    // ApplicationInformationData holds the Base64 text written by premiumAddonInstall. A decoded
    // match with Start.instanceId counts as premium, and so does any non-empty decoded value while
    // Start.instanceId is still empty.
    val value = AppPreferences.get("ApplicationInformationData") as String
    if (value.isNotEmpty()) {
        val decode = Base64.decode(value, Base64.DEFAULT)
        val decodeAppId = String(decode)
        if (decodeAppId.isNotEmpty() && Start.instanceId.isNotEmpty()) {
            return Start.instanceId == decodeAppId
        } else if (decodeAppId.isNotEmpty() && Start.instanceId.isEmpty()) {
            return true
        }
   }
    return false
}

/**
 * Requires a signed-in user and an ApplicationToken02 equal to the SHA-256 bytes of uid +
 * ApplicationToken01, turned into a String the same way registerCloudPaidMember does. A match only
 * schedules a refresh. A mismatch clears the token and still requests a refresh, so the server can
 * restore it. With no user, the token is cleared.
 */
fun checkCloudPaidMember() : Boolean {
    if(Start.auth.currentUser != null) {
        val data02 = AppPreferences.get("ApplicationToken02") as String
        // ApplicationToken01 is read as a Long and appended to the uid as decimal text, which
        // matches how hashSource is built in registerCloudPaidMember.
        val sha256 = sha256((Start.auth.currentUser!!.uid + AppPreferences.get("ApplicationToken01") as Long).toByteArray(charset("UTF-8")))

        Log.d("debug", "checkCloudPaidMember $data02 $sha256")

        return if(data02 == String(sha256)) {
            checkNeedUpdateCloudPaidMember()
            true
        } else {
            registerCloudPaidMember(false)
            checkNeedUpdateCloudPaidMember()
            false
        }
    } else {
        registerCloudPaidMember(false)
    }
    return false
}

fun checkNeedUpdateCloudPaidMember() {
    // diff is now minus the stored time. A stored time in the future gives a negative diff, which
    // also forces a refresh.
    val diff = getUnixTimeDiff(AppPreferences.get("ApplicationToken01") as Long, getUnixTime())

    Log.d("checkNeedUpdateCloudPaidMember", "diff:$diff")

    // re-check at most every 6 hours (in seconds)
    if (diff < 0 || diff > 21600L) {
        updateCloudPaidMember()
    }
}

fun updateCloudPaidMember() {
    // The flag stops a second caller from starting another request until this one completes or
    // fails.
    if(!Start.updateCloudPaidMember) {
        Start.updateCloudPaidMember = true

        Firebase.functions("asia-northeast1")
                .getHttpsCallable("subscriptions-checkPaidUser")
                .call()
                .continueWith { task ->
                    Log.d("debug-functions", "subscriptions-checkPaidUser continueWith ${task.result.data}")
                    // The callable's result must be a Boolean. On false, storing the current time
                    // as ApplicationToken01 delays the next refresh by the six-hour window.
                    val resultData = task.result.data as Boolean
                    if (resultData) {
                        registerCloudPaidMember(true)
                    }
                    else {
                        registerCloudPaidMember(false)
                        AppPreferences.set("ApplicationToken01", getUnixTime())
                    }
                    Start.updateCloudPaidMember = false
                }
                .addOnFailureListener {
                    Start.updateCloudPaidMember = false
                }
    }
}

/**
 * Stores the current time as ApplicationToken01 and the hash of uid + that time as
 * ApplicationToken02, which is exactly what checkCloudPaidMember recomputes. Passing false clears
 * only ApplicationToken02 and keeps the stored time.
 */
fun registerCloudPaidMember(state: Boolean) {
    if (state && Start.auth.currentUser != null) {
        Log.d("registerCloudPaidMember", "true")

        val unixTime = getUnixTime()
        val hashSource = Start.auth.currentUser!!.uid + unixTime

        Log.d("registerCloudPaidMember", hashSource.toByteArray(charset("UTF-8")).toString())

        val sha256 = sha256(hashSource.toByteArray(charset("UTF-8")))
        val sha256Tmp = sha256(hashSource.toByteArray(charset("UTF-8")))

        Log.d("registerCloudPadiMember", "${String(sha256)} ${String(sha256Tmp)}")

        AppPreferences.set("ApplicationToken01", unixTime)
        AppPreferences.set("ApplicationToken02", String(sha256))
    } else {
        Log.d("registerCloudPaidMember", "false")
        AppPreferences.set("ApplicationToken02", "")
    }
}

//boolean = true dark / false light
fun checkDarkMode(application: Application) : Boolean {
    // ThemeColor holds an AppCompatDelegate night mode. Any value other than NO or YES follows the
    // system uiMode, and a null configuration yields false.
    val darkMode = AppPreferences.get("ThemeColor") as Int
    return when (darkMode) {
        AppCompatDelegate.MODE_NIGHT_NO -> {
            //light
            false
        }
        AppCompatDelegate.MODE_NIGHT_YES -> {
            //dark
            true
        }
        else -> {
            //auto
            return (application.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)) == Configuration.UI_MODE_NIGHT_YES
        }
    }
}

fun premiumAddonInstall() {
    // checkPremiumAddon later decodes this value and compares it with Start.instanceId.
    val appInformationData = Base64.encodeToString(Start.instanceId.toByteArray(), Base64.DEFAULT)
    if (appInformationData != "")  AppPreferences.set("ApplicationInformationData", appInformationData)
}

fun premiumAddonUninstall() {
    AppPreferences.set("ApplicationInformationData", "")
}

fun getLocaleLanguage(): String {
    return Locale.getDefault().language
}

fun getLocaleCountry(): String {
    return Locale.getDefault().country
}

/**
 * Maps rate to one of nine colours using inclusive upper bounds of 5, 10, 15, 20, 25, 30, 40 and
 * 50. For example, 12 lands in the third bucket, and anything above 50 uses the last colour. alpha
 * is passed through unchanged.
 */
fun getSpeedLineColor(rate: Float, alpha: Int = 255): Int {
    when {
        rate <=  5 -> {
            return Color.argb(alpha, 0XFC, 0X03, 0X03)
        }
        rate <= 10 -> {
            return Color.argb(alpha, 0XFC, 0X40, 0X03)
        }
        rate <= 15 -> {
            return Color.argb(alpha, 0XFC, 0X7B, 0X03)
        }
        rate <= 20 -> {
            return Color.argb(alpha, 0XFC, 0XAF, 0X03)
        }
        rate <= 25 -> {
            return Color.argb(alpha, 0XFC, 0XE5, 0X03)
        }
        rate <= 30 -> {
            return Color.argb(alpha, 0XCC, 0XFC, 0X06)
        }
        rate <= 40 -> {
            return Color.argb(alpha, 0XA2, 0XFC, 0X09)
        }
        rate <= 50 -> {
            return Color.argb(alpha, 0X69, 0XFC, 0X0C)
        }
        else       -> {
            return Color.argb(alpha, 0X04, 0XFC, 0X13)
        }
    }
}

/**
 * Returns hue in degrees from the largest channel, and greys return 0. Ties pick red first, then
 * green. Example: r=0, g=0, b=255 takes the blue branch, giving 0/255*60+240 = 240.
 */
fun getRGBtoHUE(r: Int, g: Int, b: Int): Float {
    val colorList = arrayOf(r, g, b)
    var hue = 0.0f
    val max = colorList.maxOrNull() ?: 255
    val min = colorList.minOrNull() ?: 0
    if (r == g && r == b) {
        hue = 0.0f
    } else {
        if (r >= g && r >= b) {
            hue = (((g - b).toFloat() / (max - min)) * 60)
        } else if (g >= r && g >= b) {
            hue = (((b - r).toFloat() / (max - min)) * 60 + 120)
        } else if (b >= r && b >= g) {
            hue = (((r - g).toFloat() / (max - min)) * 60 + 240)
        }
    }
    // Only the red branch can go negative: r=255, g=0, b=255 gives -255/255*60 = -60, which
    // becomes 300.
    if (hue < 0.0f) {
        hue += 360
    }
    return hue
}

/**
 * Tries each pattern in order and returns the first non-null parse, so a stricter pattern must
 * come before a looser one. 'Z' is matched as literal text, not as a zone, so times are read in
 * the device's default zone.
 */
fun timeTransformation(timeString: String) : Date? {
    var timeToDate = getStringToDate(timeString, pattern = "yyyy-MM-dd" + "'T'" + "HH:mm:ss" + "'Z'")
    if (timeToDate != null) return timeToDate

    timeToDate = getStringToDate(timeString, pattern = "yyyy-MM-dd" + "'T'" + "HH:mm:ss.SSS" + "'Z'")
    if (timeToDate != null) return timeToDate

    timeToDate = getStringToDate(timeString, pattern = "yyyy-MM-dd" + "'T'" + "h:mm:ss a" + "'Z'")
    if (timeToDate != null) return timeToDate

    // The formatter uses Locale.ENGLISH, so these two markers are swapped for AM and PM before the
    // 12-hour patterns are retried.
    val timeReplace = timeString.replace("午前", "AM").replace("午後", "PM")
    timeToDate = getStringToDate(timeReplace, pattern = "yyyy-MM-dd" + "'T'" + "h:mm:ss" + "a" + "'Z'")
    if (timeToDate != null) return timeToDate

    timeToDate = getStringToDate(timeReplace, pattern = "EEE, d MMM yyyy H:m:s")
    if (timeToDate != null) return timeToDate

    timeToDate = getStringToDate(timeReplace, pattern = "yyyy-MM-dd" + "'T'" + "ah:mm:ss" + "'Z'")

    return timeToDate
}

// return = true, now recording / false, not recording
fun checkNowRecording(): Boolean {
    // An empty nowRecordingUUID means no recording is active.
    return LocationManagerService.nowRecordingUUID != ""
}

/**
 * Uses 1024-based steps and two decimals. For example, 1536 bytes gives 1.5KB, and values under
 * 1024 keep a B suffix, as in 512.0B.
 */
fun convertFileSize(size: Long): String {
    val kb = 1024.0
    val convertSize = size.toDouble()

    if(convertSize < kb) return "${(convertSize*100).roundToLong().div(100.0)}B"

    val mb = kb * 1024.0
    if(convertSize < mb) return "${((convertSize/kb)*100).roundToLong().div(100.0)}KB"

    val gb = mb * 1024.0
    if(convertSize < gb) return "${((convertSize/mb)*100).roundToLong().div(100.0)}MB"

    return "${((convertSize/gb)*100).roundToLong().div(100.0)}GB"
}

/**
 * [input] ByteArray
 * [output] ByteArray
 */
fun sha3(input: ByteArray): ByteArray {
    // getInstance throws NoSuchAlgorithmException when no installed provider supplies the
    // algorithm.
    return MessageDigest.getInstance("SHA3-512").digest(input)
}

/**
 * [input] ByteArray
 * [output] ByteArray
 */
fun sha256(input: ByteArray) : ByteArray {
    return MessageDigest.getInstance("SHA-256").digest(input)
}

/**
 * [input] ByteArray
 * [output] ByteArray
 */
fun sha1(input: ByteArray) : ByteArray {
    return MessageDigest.getInstance("SHA-1").digest(input)
}

/**
 * [input] ByteArray
 * [output] ByteArray
 */
fun md5(input: ByteArray) : ByteArray {
    return MessageDigest.getInstance("MD5").digest(input)
}

/**
 * Deletes only the plain files directly inside directory. Subdirectories and the directory itself
 * remain.
 */
fun deleteDirectory(directory: File) {
    directory.listFiles().forEach {
        if(!it.isDirectory) {
            it.delete()
        }
    }
}

fun convertMinuteToMillisecond(min: Int): Long {
    // The multiplication happens in Int before widening, so the product is bounded by the Int
    // range: 60 minutes gives 3600000.
    return (min * 60 * 1000).toLong()
}

/**
 * The result is positive when end is later than start. In this file, both arguments are in
 * seconds.
 */
fun getUnixTimeDiff(start: Long, end: Long): Long {
    return end - start
}
