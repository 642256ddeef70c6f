/*
 * One recorded fix with altitude, latitude, longitude and a time, usable with Java serialization.
 */
package selrolio.com.routehistory.data

import java.io.Serializable

data class LocationData(var altitude:Double,
                        var latitude:Double,
                        var longitude:Double,
                        var time:Long): Serializable{
}
