package selrolio.com.routehistory.OriginalClass

/**
 * バックアップCSVの1項目(種類と値)
 */
data class BkupValue(val type: BkupValueType, val value: String)
