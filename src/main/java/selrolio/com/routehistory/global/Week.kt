/*
 * Pairs each weekday with its java.util.Calendar day constant and a display-name field.
 */
package selrolio.com.routehistory.global

import java.util.Calendar

/**
 * Because id holds Calendar's own constants, it can be compared directly with
 * Calendar.get(Calendar.DAY_OF_WEEK), which returns SUNDAY as 1 through SATURDAY as 7.
 */
enum class Week(val id: Int, val localName: String) {
    SUNDAY(Calendar.SUNDAY, ""),
    MONDAY(Calendar.MONDAY, ""),
    TUESDAY(Calendar.TUESDAY, ""),
    WEDNESDAY(Calendar.WEDNESDAY, ""),
    THURSDAY(Calendar.THURSDAY, ""),
    FRIDAY(Calendar.FRIDAY, ""),
    SATURDAY(Calendar.SATURDAY, "");
}
