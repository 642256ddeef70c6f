/*
 * Sort orders for cloud data: codes 0 to 9 match SortType, and 10 and 11 add update-time ordering.
 */
package selrolio.com.routehistory.global

enum class SortTypeOnCloud(val type :Int ) {
    StartDateDESC    (0),
    StartDateASC     (1),
    TitleDESC        (2),
    TitleASC         (3),
    GroupDESC        (4),
    GroupASC         (5),
    DistanceDESC     (6),
    DistanceASC      (7),
    TimeDESC         (8),
    TimeASC          (9),
    UpdateTimeDESC   (10),
    UpdateTimeASC    (11),
 }
