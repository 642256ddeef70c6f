/*
 * Holds one id's location points and the line color for drawing them.
 */
package selrolio.com.routehistory.data

data class LogJoinViewGPSLog(var id:String, var locations:ArrayList<LocationData>, var lineColor:Int)
