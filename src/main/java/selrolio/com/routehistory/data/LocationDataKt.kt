/*
 * Copies an Android Location's altitude, latitude, longitude and time into a LocationData.
 */
@file:JvmName("LocationDataKt")

package selrolio.com.routehistory.data

fun initLocationData(location: android.location.Location): LocationData {
    return LocationData(location.altitude,location.latitude,location.longitude,location.time)
}
