/*
 * The codes are not contiguous (1, 2, 4, 50–53), so match on result, not on ordinal.
 */
package selrolio.com.routehistory.data

enum class Functions_Receipt_Verification_Result constructor(val result: Int) {
    SUCCESS(1),
    EXPIRED(2),
    NO_AUTH(4),
    INVALID_RECEIPT(50),
    ALREADY_EXIST(51),
    RECEIPT_REGIST_ERROR(52),
    PAYMENT_STATE_ERROR(53)
}
