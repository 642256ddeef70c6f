/*
 * Pairs one GPS log, possibly null, with its list of location points and an Int line colour.
 */
package selrolio.com.routehistory.data

data class AllViewGPSLog(var gpslog: ListGPSLog?, var locations: ArrayList<LocationData>, var lineColor: Int)
