package selrolio.com.routehistory

import android.os.Looper
import androidx.core.content.FileProvider
import org.robolectric.Shadows.shadowOf
import selrolio.com.routehistory.data.GPSLocation
import selrolio.com.routehistory.data.GPSLog
import selrolio.com.routehistory.data.GPSTag
import selrolio.com.routehistory.data.LocationData
import selrolio.com.routehistory.data.TagInfo
import selrolio.com.routehistory.data.db.AppDatabase
import kotlin.concurrent.thread

/** Forgets what one test leaves in the app's process-wide singletons: the database and FileProvider's roots (each test has its own filesDir). */
fun resetAppState() {
    AppDatabase.destoryInstance()
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

/** Runs the main looper until the condition holds (work posted from the app's worker threads). */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
        Thread.sleep(20)
    }
}

/** Runs database work off the main thread, as Room requires, and returns its result. */
fun <T> io(block: () -> T): T {
    var result: Result<T>? = null
    thread { result = runCatching(block) }.join()
    return result!!.getOrThrow()
}

/** Stores a log with its points (no 0..n-1) the way the app does, and its tags. */
fun storeLog(db: AppDatabase, id: String, title: String, start: Long, points: List<LocationData>,
             distance: Float = 1000f, group: Int = 1, tags: List<String> = emptyList()): GPSLog {
    val log = GPSLog(id, ArrayList(), start, start + 3600000, distance, group, title, 3600000, "memo $id")
    io { storeRows(db, log, points, tags) }
    return log
}

private fun storeRows(db: AppDatabase, log: GPSLog, points: List<LocationData>, tags: List<String>) {
    val id = log.id
    db.gpsLogDao().insertAll(log)
    points.forEachIndexed { no, p -> db.gpsLogDao().insertGPSLocation(GPSLocation(id, no, p)) }
    tags.forEach {
        if (db.gpsLogDao().getTagInfoByTagName(it) == null) db.gpsLogDao().insertTagInfo(TagInfo(it))
        db.gpsLogDao().insertGPSTag(GPSTag(id, it, log.logStartDate))
    }
}

fun point(lat: Double, lon: Double, time: Long, alt: Double = 10.0) = LocationData(alt, lat, lon, time)
