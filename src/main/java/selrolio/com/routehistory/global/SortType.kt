/*
 * Sort orders for lists, coded 0 to 9; each DESC entry is even and its ASC pair odd.
 */
package selrolio.com.routehistory.global

enum class SortType(val type: Int) {
    StartDateDESC  (0),
    StartDateASC   (1),
    TitleDESC      (2),
    TitleASC       (3),
    GroupDESC      (4),
    GroupASC       (5),
    DistanceDESC   (6),
    DistanceASC    (7),
    TimeDESC       (8),
    TimeASC        (9),

}
