/*
 * Converts between the two log shapes by copying every scalar field, while leaving the location
 * list empty.
 */
@file:JvmName("GPSLogKt")

package selrolio.com.routehistory.data

/**
 * The result starts with an empty LocationData list, whatever data.locations held.
 */
fun initGPSLog(data: GPSLogOnGPSLocation):GPSLog {
    return GPSLog(
        data.id,
        arrayListOf<LocationData>(),
        data.logStartDate,
        data.logEndDate,
        data.distance,
        data.groupID,
        data.title,
        data.time,
        data.memo
    )
}

/**
 * Likewise, data.locations is not converted into GPSLocation entries.
 */
fun initGPSLogOnGPSLocation(data: GPSLog):GPSLogOnGPSLocation {
    return GPSLogOnGPSLocation(
        data.id,
        arrayListOf<GPSLocation>(),
        data.logStartDate,
        data.logEndDate,
        data.distance,
        data.groupID,
        data.title,
        data.time,
        data.memo
    )
}
