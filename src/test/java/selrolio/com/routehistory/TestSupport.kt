package selrolio.com.routehistory

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.core.content.FileProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import selrolio.com.routehistory.data.GPSLocation
import selrolio.com.routehistory.data.GPSLog
import selrolio.com.routehistory.data.GPSTag
import selrolio.com.routehistory.data.LocationData
import selrolio.com.routehistory.data.TagInfo
import selrolio.com.routehistory.data.db.AppDatabase
import java.time.Duration
import kotlin.concurrent.thread

/** Forgets what one test leaves in the app's process-wide singletons: the logger's state, the database and FileProvider's roots (each test has its own filesDir). */
fun resetAppState() {
    LocationManagerService.apply {
        loggingState = LoggingState.stop; gpsLog = null; locationList = ArrayList(); nowRecordingUUID = ""; ServiceState = false
        isShareLocation = false; shareLocationRoomId = ""
    }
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

/** The device's GPS for the logger: location granted and on; each fix comes about 110 m north of the last, 5 s later. */
class Gps(context: Application) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    var lat = 35.0
        private set
    var time = System.currentTimeMillis()
        private set

    init {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /** One fix through the location provider. */
    fun fix(accuracy: Float = 5f) {
        lat += 0.001
        time += 5000
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = 139.0; this.accuracy = accuracy; time = this@Gps.time
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Starts the logger's service as the activity's start command does and lets the activity bind it. */
fun startLoggerService(context: Application) {
    val service = Robolectric.buildService(LocationManagerService::class.java).create().startCommand(0, 1).get()
    shadowOf(context).setComponentNameAndServiceForBindService(
        ComponentName(context, LocationManagerService::class.java), service.onBind(Intent()))
}
