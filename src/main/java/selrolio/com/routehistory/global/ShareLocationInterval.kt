/*
 * Location sharing intervals; each value equals the minutes in its entry's name.
 */
package selrolio.com.routehistory.global

enum class ShareLocationInterval (val interval :Int){
    Interval1min   (1),
    Interval3min   (3),
    Interval5min   (5),
    Interval10min  (10),
    Interval15min  (15),

}
