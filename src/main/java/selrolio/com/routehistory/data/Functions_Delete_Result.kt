/*
 * Maps the numeric codes 1 to 4 onto named cases through result.
 */
package selrolio.com.routehistory.data

enum class Functions_Delete_Result constructor(val result: Int) {
    SUCCESS(1),
    NOT_FIND_DETA(2),
    PERMISSON_DENIED(3),
    ALREADY_INPROGRESS(4)
}
