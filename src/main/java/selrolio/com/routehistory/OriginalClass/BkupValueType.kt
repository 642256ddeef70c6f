/*
 * Marks how a backup value is written: CSVBackup quotes only text values.
 */
package selrolio.com.routehistory.OriginalClass

enum class BkupValueType(val rawValue: Int) {
    text(1), other(99),
}
