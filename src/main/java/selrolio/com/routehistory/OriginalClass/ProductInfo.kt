package selrolio.com.routehistory.OriginalClass

/**
 * 問い合わせる商品(商品IDと種類: BillingClient.ProductType.INAPP / SUBS)
 */
data class ProductInfo(val productId: String, val productType: String)
