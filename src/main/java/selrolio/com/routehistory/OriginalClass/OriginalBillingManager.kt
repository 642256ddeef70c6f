/*
 * Connects to Google Play Billing and handles two products: a one-time in-app premium add-on and a
 * subscription. Creating an instance runs BillingSetup, which builds a BillingClient with a
 * purchase listener and starts the connection. Once setup succeeds, product details for both
 * products are queried and cached in companion fields, and the buying functions need those fields
 * before they can open a purchase flow. Purchases from the flow or from the check functions are
 * routed by product id: the add-on goes to acknowledge, and the subscription goes to
 * subscriptionAcknowledge, which first has a cloud function verify the receipt. All state sits in
 * the companion object, so every instance shares it and the most recent construction replaces the
 * client and context.
 */
package selrolio.com.routehistory.OriginalClass

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast

import selrolio.com.routehistory.R
import selrolio.com.routehistory.data.Functions_Receipt_Verification_Result
import selrolio.com.routehistory.functions.checkPremiumAddon
import selrolio.com.routehistory.functions.premiumAddonInstall
import selrolio.com.routehistory.functions.premiumAddonUninstall
import selrolio.com.routehistory.functions.updateCloudPaidMember

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase

/**
 * The constructor only passes context on to BillingSetup through init, so building an instance
 * reconnects and overwrites the shared client.
 */
class OriginalBillingManager (context: Context){

    /**
     * These fields are shared by every instance and persist for the life of the process, so a
     * second instance replaces billingClient, stateListener and applicationContext for all
     * callers.
     */
    companion object {
        /**
         * These ids are compared with purchase.products and with productId in the detail
         * callbacks; reassigning either var changes how purchases are routed from then on.
         */
        var premiumAddonProductId = "routehistory_premium"
        var routeHistoryPlusProductId = "routehistory.cloud"
        //それぞれの商品の詳細情報が含まれたオブジェクト
        var skuDetails: List<SkuDetails>? = null
        /**
         * Set only when a querySkuDetails result contains the premium add-on id; a failed query
         * leaves the previous value.
         */
        var premiumAddonSkuDetails: SkuDetails? = null

        /**
         * Filled by the queryProductDetails callback. While it is null, buyingPremiumAddon starts
         * a query instead of a purchase.
         */
        var premiumAddonProductDetails: ProductDetails? = null
        /**
         * Same as the add-on field, but for the subscription; buyingRouteHistoryPlus reads its
         * offer details.
         */
        var routeHistoryPlusProductDetails: ProductDetails? = null

        /**
         * Every successful queryProductDetails call appends to this list and nothing clears it, so
         * startup plus a retry from a buy function can leave the same product listed twice.
         */
        var productDetails : ArrayList<ProductDetails> = arrayListOf()

        /**
         * lateinit, so it is only usable after BillingSetup has run; init runs it during
         * construction.
         */
        private lateinit var billingClient: BillingClient

        private lateinit var stateListener: BillingClientStateListener

        /**
         * Holds whichever context was passed to the constructor, without converting it.
         * subscriptionAcknowledge uses it to build toasts.
         */
        private lateinit var applicationContext:Context

    }

    /**
     * This runs during construction, so the client starts connecting as soon as the object exists.
     */
    init {
        BillingSetup(context)
    }

    /**
     * Order matters here: the listener must exist before the client is built, and the client must
     * be assigned before startConnection, because the setup callback calls queryProductDetails,
     * which reads billingClient.
     */
    fun BillingSetup(context: Context){
        //ユーザーが商品を購入した時に呼ばれるリスナー
        val purchasesUpdatedListener =
            PurchasesUpdatedListener { billingResult, purchases ->
                // ユーザーが商品を購入した時にここが呼ばれる
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null){
                    // One Purchase can list several product ids, so each id is routed separately;
                    // one purchase holding both ids would be acknowledged through both paths.
                    for (purchase in purchases) {
                        Log.d("onPurchasesUpdated","purchases OK")
                        Log.d("onPurchasesUpdated","${purchase.originalJson}")

                        for (product in purchase.products) {
                            Log.d("onPurchasesUpdated", "product id:" + product)
                            // Ids that match neither product are logged but not handled.
                            if (product == premiumAddonProductId) {
                                acknowledge(purchase)
                            } else if (product == routeHistoryPlusProductId) {
                                subscriptionAcknowledge(purchase)
                            }
                        }

                    }
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle an error caused by a user cancelling the purchase flow.
                    //ユーザーが購入をキャンセルした時に呼ばれる
                    Log.d("onPurchasesUpdated","user canceled")
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // Play says the item is already owned, so both owned-purchase queries are
                    // rerun to recover the existing purchase and restore its entitlement.
                    Log.d("onPurchasesUpdated","already owned")
                    checkQueryPurchases()
                    // Unlike checkQueryPurchasesSubs, this re-verifies subscriptions even when
                    // they are already acknowledged.
                    checkOnPurchasesUpdateAlreadyOwnedSubs()
                } else {
                    // Handle any other error codes.
                    //それ以外のエラー
                    Log.d("onPurchasesUpdated","other error")
                }

                // These logs run for every response code, including cancels and errors.
                Log.d("onPurchasesUpdated","responseCode:" + billingResult.responseCode)
                Log.d("onPurchasesUpdated","purchase:" + purchases?.toString())

                if (purchases != null) {
                    for(purchase in purchases) {
                        Log.d("onPurchasesUpdated", "purchase:" + purchase)
                    }
                }

            }

        //購入画面を作るためのBillingClientインスタンスを生成
        billingClient = BillingClient.newBuilder(context).setListener( purchasesUpdatedListener ).enablePendingPurchases().build()
        // Stored here so the toasts shown from the async verification callback have a context.
        applicationContext = context


        //Google Play に接続するためのリスナー
        stateListener = object : BillingClientStateListener {
            // Called asynchronously after startConnection. Only an OK result loads product
            // details, so a failed setup leaves both detail fields null.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Log.d("onBillingSetupFinished", "Setup success")
                    //ここで商品情報を問い合わせする
                    queryProductDetails(arrayListOf(ProductInfo(premiumAddonProductId, BillingClient.ProductType.INAPP)))
                    // Each product type gets its own query because ProductInfo pairs one id with
                    // one type, INAPP for the add-on and SUBS for the subscription.
                    queryProductDetails(arrayListOf(ProductInfo(routeHistoryPlusProductId, BillingClient.ProductType.SUBS)))


                } else {
                    Log.w("onBillingSetupFinished", "Setup error")
                }
            }

            // Only logs. Nothing here calls startConnection again, so methods guarded by isReady
            // do nothing until a new instance is built.
            override fun onBillingServiceDisconnected() {
                // 通信が切られた場合は多分ここに来る
                Log.d("onBillingServiceDisconnected", "Service disconnected")
            }
        }

        //Google Play に接続（setupBillingClient）
        // BillingClientSetupFinishedListenerにsetup結果が返ってきます
        billingClient.startConnection( stateListener )


    }

    //skuDetails ver
    fun querySkuDetails(skuList: ArrayList<String>) {
        // Always queries with SkuType.INAPP, so the subscription id would not be found through
        // this path.
        if (billingClient.isReady){
            val mSkuDetailsParamsBuilder = SkuDetailsParams.newBuilder()
            // Google Play Console で登録した課金アイテムIDをセット
            // itemType を属性に組み込んでいる
            mSkuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
            // 上記設定に基づき、アイテムの問い合わせ
            billingClient.querySkuDetailsAsync(mSkuDetailsParamsBuilder.build())
            { billingResult, skuDetailsList ->
                // Process the result.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                    //skuDetailsListに購入可能アイテムリストの情報が入ってくる
                    Log.d("querySkuDetails", skuDetailsList.toString())
                    // A null list skips the loop but is still assigned below, which clears
                    // skuDetails.
                    if (skuDetailsList != null) {
                        for (skuDetails in skuDetailsList) {
                            if (skuDetails.sku == premiumAddonProductId) {
                                premiumAddonSkuDetails = skuDetails
                            }
                        }
                    }
                    // Replaces the whole cached list, including with null.
                    skuDetails = skuDetailsList
                } else {
                    Log.d("querySkuDetails" , billingResult.debugMessage)
                }
            }
        }
    }

    //ProductDetails ver
    fun queryProductDetails(productList: ArrayList<ProductInfo>) {
        // An empty list or an unready client returns without any callback, so callers get no
        // signal that nothing was queried.
        if(billingClient.isReady && !productList.isEmpty()){
            Log.d("queryProductDetails", "run")
            // Builds one query product for each ProductInfo, keeping its id and type.
            var products = ArrayList<QueryProductDetailsParams.Product>()
            for (productInfo in productList) {
                products.add(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productInfo.productId)
                        .setProductType(productInfo.productType)
                        .build()
                )
            }
            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(
                        products
                    )
                    .build()
            // The result arrives later on a callback, so the detail fields are still unset when
            // this method returns.
            billingClient.queryProductDetailsAsync(
                queryProductDetailsParams
            ) { billingResult, productDetailsList ->
                // check billingResult
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                    //productDetailsListに購入可能アイテムリストの情報が入ってくる
                    Log.d("queryProductDetails", productDetailsList.toString())
                    // Matches on productId; any other returned product is only added to the shared
                    // list.
                    for (productDetails in productDetailsList) {
                        // getting productDetails of the item
                        if (productDetails.productId == premiumAddonProductId){
                            premiumAddonProductDetails = productDetails
                        } else if (productDetails.productId == routeHistoryPlusProductId){
                            routeHistoryPlusProductDetails = productDetails

                            // Subscriptions may carry several base plans and offers; these are
                            // only logged here, and the offer choice is made in
                            // buyingRouteHistoryPlus.
                            if (productDetails.subscriptionOfferDetails != null){
                                for (offerDetails in productDetails.subscriptionOfferDetails!!) {
                                    Log.d("debug-offer", "basePlan:${offerDetails.basePlanId} offerId:${offerDetails.offerId} offerToken:${offerDetails.offerToken}")
                                    Log.d("debug-offer", "${offerDetails.pricingPhases.pricingPhaseList}")
                                }
                            }
                        }
                    }
                    // Appends everything from this query. getProductDetails searches this list.
                    productDetails.addAll(productDetailsList)
                } else {
                    // A non-OK result only logs, leaving the earlier cached details unchanged.
                    Log.d("queryProductDetails" , billingResult.debugMessage)
                }
            }
        }
    }


    /**
     * Scans the whole list without stopping, so with duplicate ids it returns the last match. It
     * returns null if the list is null or nothing matches.
     */
    fun getSkuDetails(productId:String):SkuDetails?{
        var mSkuDetails:SkuDetails? = null
        skuDetails?.forEach { skuDetailsItem ->
            if(skuDetailsItem.sku == productId){
                mSkuDetails = skuDetailsItem
            }
        }
        return mSkuDetails
    }

    /**
     * Also returns the last match. Since productDetails only grows, this is the entry from the
     * most recent query that returned the id.
     */
    fun getProductDetails(productId: String): ProductDetails? {
        var mProductDetails:ProductDetails? = null
        productDetails.forEach { productDetailsItem ->
            if(productDetailsItem.productId == productId){
                mProductDetails = productDetailsItem
            }
        }
        return mProductDetails
    }



    //アイテムを購入したいと思った時に起動する関数
    fun buyingPremiumAddon(activity: Activity){
        // If details are missing, this only starts a query and returns. The purchase screen opens
        // only on a later call, after the callback has filled the field.
        if (premiumAddonProductDetails == null){
            queryProductDetails(arrayListOf(ProductInfo(premiumAddonProductId, BillingClient.ProductType.INAPP)))
        } else {
            //ProductDetails ver
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    // 　添付したProductDetailsオブジェクト
                    .setProductDetails(premiumAddonProductDetails!!)
                    .build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // The returned code is only logged; the outcome of the purchase reaches
            // purchasesUpdatedListener in BillingSetup.
            val responseCode = billingClient.launchBillingFlow(activity, billingFlowParams).responseCode
            //Google Play から購入画面を表示
            Log.d("Buying", responseCode.toString())
        }
    }

    /**
     * Same two-step behaviour as buyingPremiumAddon, but for the subscription product type.
     */
    fun buyingRouteHistoryPlus(activity: Activity){
        if (routeHistoryPlusProductDetails == null){
            queryProductDetails(arrayListOf(ProductInfo(routeHistoryPlusProductId, BillingClient.ProductType.SUBS)))
        } else {
            //ProductDetails ver
            var offerToken = routeHistoryPlusProductDetails!!.subscriptionOfferDetails?.findOffer()?.offerToken ?: ""
            // offerToken comes from findOffer on the offer details; if there are no offers or no
            // match, it falls back to the empty string literal.
            var productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    // 　添付したProductDetailsオブジェクト
                    .setProductDetails(routeHistoryPlusProductDetails!!)
                    // 　頒布条件をセット
                    .setOfferToken(offerToken)
                    .build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // As with the add-on, the result of the purchase arrives through the purchase
            // listener, which sends the subscription to subscriptionAcknowledge.
            val responseCode = billingClient.launchBillingFlow(activity, billingFlowParams).responseCode
            //Google Play から購入画面を表示
            Log.d("Buying", responseCode.toString())
        }
    }

    /**
     * Only PURCHASED is handled. A PENDING purchase does nothing here and is handled when Play
     * reports it again as purchased, through the listener or checkQueryPurchases.
     */
    fun acknowledge(purchase: Purchase) {
        //PurchaseStateによる購入状態判定。値の意味は以下の通り
        //PENDING = 2　(保留中決済)
        //PURCHASED = 1　(購入済み)
        //UNSPECIFIED_STATE = 0(未指定)
        if( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ) {
            //アイテム購入済み
            if (!purchase.isAcknowledged) {
                //アイテムを消費させず、購入を承認する
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                // Runs asynchronously. premiumAddonInstall is called only after Play confirms the
                // acknowledgement, and premiumAddonUninstall is called on any other result.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams){ billingResult ->
                    if( billingResult.responseCode == BillingClient.BillingResponseCode.OK ) {
                        //購入確定済みの状態にできた。
                        Log.d("AcknowledgePurchaseResponseListener", "OK")
                        //ここで購入状態の保管をするが、内部処理時アイテムごとに使い分けすべきなので
                        //ここでは保管ファンクションを呼ぶだけにして［本体側ファンクションにて］スイッチ処理するのが良いと思われる
                        premiumAddonInstall()
                    } else {
                        //購入確定に失敗した。
                        Log.d("AcknowledgePurchaseResponseListener","NG")
                        premiumAddonUninstall()
                    }
                }
            } else {
                // An already acknowledged purchase grants the add-on directly. checkQueryPurchases
                // relies on this to restore the add-on when checkPremiumAddon is false.
                premiumAddonInstall()
            }
        }
    }

    //サブスク用acknowledge
    fun subscriptionAcknowledge(purchase: Purchase) {
        // Every PURCHASED subscription goes to the server for verification first; only the SUCCESS
        // code leads to acknowledgement here.
        if( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            //アイテム購入済み
            //サーバーでレシートを検証する

            Firebase.functions("asia-northeast1")
                .getHttpsCallable("subscriptions-verifyAndroid")
                .call(purchase.originalJson)
                .continueWith {
                    // result.data holds the code returned by the subscriptions-verifyAndroid
                    // callable in the asia-northeast1 region.
                    Log.d("debug-functions", "${it.result.data}")
                    // The cast treats the returned value as an Int for the SUCCESS comparison; the
                    // later branches compare result.data directly with each code.
                    if (it.result.data as Int == Functions_Receipt_Verification_Result.SUCCESS.result) {
                        Log.d("subscriptionAcknowledge", "run")

                        //アイテムを消費させず、再度使いまわす方式（サブスク型）
                        if (!purchase.isAcknowledged) {
                            // Acknowledges only after the server has verified the receipt; an
                            // already acknowledged purchase skips straight to
                            // updateCloudPaidMember.
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                            // The acknowledge result is only logged, and neither outcome changes
                            // entitlement here.
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams){billingResult ->
                                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                    //購入確定済みの状態にできた。
                                    Log.d("subscription AcknowledgePurchaseResponseListener", "OK")
                                } else {
                                    //購入確定に失敗した。
                                    Log.d("subscription AcknowledgePurchaseResponseListener", "NG")
                                }
                            }
                        }

                        // Called right after the acknowledge request is sent, not inside its
                        // callback, so it runs whether or not the acknowledgement later succeeds.
                        updateCloudPaidMember()

                    } else if (it.result.data == Functions_Receipt_Verification_Result.EXPIRED.result) {
                        // EXPIRED shows a short toast and nothing else; the purchase is not
                        // acknowledged.
                        Toast.makeText(
                            applicationContext,
                            applicationContext.resources.getString(R.string.functions_receipt_verification_expired), Toast.LENGTH_SHORT
                        ).show()
                    } else if (it.result.data == Functions_Receipt_Verification_Result.NO_AUTH.result) {
                        // NO_AUTH shows its own toast string; entitlement is left unchanged.
                        Toast.makeText(
                            applicationContext,
                            applicationContext.resources.getString(R.string.functions_receipt_verification_no_auth), Toast.LENGTH_SHORT).show()
                    } else if (it.result.data == Functions_Receipt_Verification_Result.INVALID_RECEIPT.result) {
                        // INVALID_RECEIPT shows a toast; the purchase stays unacknowledged.
                        Toast.makeText(
                            applicationContext,
                            applicationContext.resources.getString(R.string.functions_receipt_verification_invalid_receipt), Toast.LENGTH_SHORT).show()
                    } else if (it.result.data == Functions_Receipt_Verification_Result.ALREADY_EXIST.result) {
                        // ALREADY_EXIST shows a toast and does not call updateCloudPaidMember.
                        Toast.makeText(
                            applicationContext,
                            applicationContext.resources.getString(R.string.functions_receipt_verification_already_exist), Toast.LENGTH_SHORT).show()
                    } else if (it.result.data == Functions_Receipt_Verification_Result.RECEIPT_REGIST_ERROR.result) {
                        // RECEIPT_REGIST_ERROR shows a toast. Any code not listed in these
                        // branches falls through silently.
                        Toast.makeText(
                            applicationContext,
                            applicationContext.resources.getString(R.string.functions_receipt_verification_receipt_regist_error), Toast.LENGTH_SHORT).show()
                    } else if (it.result.data == Functions_Receipt_Verification_Result.PAYMENT_STATE_ERROR.result) {
                        // PAYMENT_STATE_ERROR uses the receipt_payment_state_error string
                        // resource.
                        Toast.makeText(
                            applicationContext,
                            applicationContext.resources.getString(R.string.functions_receipt_verification_receipt_payment_state_error), Toast.LENGTH_SHORT).show()
                    }
                }
                .addOnFailureListener{
                    // A failed call to the callable is only logged; no toast is shown and
                    // entitlement is unchanged.
                    Log.d("debug-functions", "$it")
                }


        }
    }

    //テスト用（リセット）ファンクション
    fun consumeFirstPurchase(){
        // Consumes only the first owned in-app purchase, so with several owned purchases each call
        // removes one.
        if (billingClient.isReady){
            //クエリ結果をセットするListener
            billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP) { billingResult, purchases ->
                //あったら消費証を作る
                if(purchases.size > 0) {
                    //まず最初のアイテムの消費処理をする
                    val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchases.first().purchaseToken).build()
                    // OK and ITEM_NOT_OWNED both call premiumAddonUninstall; any other result
                    // leaves the local add-on state unchanged.
                    billingClient.consumeAsync(consumeParams){ billingResult, s ->
                        if( billingResult.responseCode == BillingClient.BillingResponseCode.OK ) {
                            //消費できた。
                            Log.d("consumeAsync", "OK")
                            premiumAddonUninstall()
                        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                            premiumAddonUninstall()
                        }
                    }
                }
            }
        }
    }

    /**
     * Fire-and-forget: the result is handled in the callback, and nothing is returned or awaited.
     */
    fun checkQueryPurchases() {
        // Does nothing unless the client is ready, so calling it before setup finishes has no
        // effect.
        if (billingClient.isReady){
            //checkQueryPurchasesは処理終わり判定なしの走りっぱなしでいいので返り値なし

            //setProductTypeで買い切りか消費型かを指定する定数
            //BillingClient.ProductType.INAPP 買い切り型
            //BillingClient.ProductType.SUBS サブスク型
            Log.d("checkQueryPurchases", "run checkQueryPurchases")

            // Queries owned INAPP purchases and inspects only the first product id of each one.
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            ) { billingResult, purchases ->
                for (purchase in purchases){
                    //アイテム未認証（まだもらってない）で、その未認証アイテムが買い切り型の場合
                    if (
                        !purchase.isAcknowledged &&
                        purchase.products.first() == premiumAddonProductId
                    ) {
                        // An unacknowledged add-on purchase is acknowledged, which then calls
                        // premiumAddonInstall after Play confirms.
                        acknowledge(purchase)
                    } else if (
                        purchase.isAcknowledged &&
                        purchase.products.first() == premiumAddonProductId &&
                        !checkPremiumAddon()
                    ) {
                        // An acknowledged purchase while checkPremiumAddon is false goes through
                        // acknowledge again, which takes the already-acknowledged branch and calls
                        // premiumAddonInstall without contacting Play.
                        acknowledge(purchase)
                    }
                    Log.d("checkQueryPurchases", "$purchase")
                }
            }
        }
    }


    //サブスク用checkQueryPurchases
    fun checkQueryPurchasesSubs() {
        // Only unacknowledged subscriptions are sent for verification, so already acknowledged
        // ones are not re-checked here.
        if (billingClient.isReady){
            //checkQueryPurchasesは処理終わり判定なしの走りっぱなしでいいので返り値なし
            Log.d("checkQueryPurchasesSubs", "run checkQueryPurchasesSubs")
            // Queries SUBS purchases; the result is handled in the callback and not returned.
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
            ) { billingResult, purchases ->
                for (purchase in purchases){
                    //アイテム未認証（まだもらってない）で、その未認証アイテムがサブスク商品の場合
                    if (
                        !purchase.isAcknowledged &&
                        purchase.products.contains(routeHistoryPlusProductId)
                    ) {
                        // Verification happens before acknowledgement inside
                        // subscriptionAcknowledge, so a rejected receipt stays unacknowledged and
                        // is picked up again on the next call.
                        subscriptionAcknowledge(purchase)
                    }
                    Log.d("checkQueryPurchasesSubs", "$purchase")
                }
            }

        }
    }

    /**
     * Called from the ITEM_ALREADY_OWNED branch of the purchase listener to re-check an owned
     * subscription.
     */
    fun checkOnPurchasesUpdateAlreadyOwnedSubs() {
        // Does nothing while the client is not ready, as with the other check functions.
        if (billingClient.isReady){
            //checkQueryPurchasesは処理終わり判定なしの走りっぱなしでいいので返り値なし
            Log.d("checkQueryPurchasesSubs", "run checkQueryPurchasesSubs")
            // Uses the same SUBS query and log tags as checkQueryPurchasesSubs, but drops the
            // acknowledgement filter.
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
            ) { billingResult, purchases ->
                for (purchase in purchases){
                    //認証状態にかかわらず、サブスク商品を含む場合は再検証する
                    if (
                        purchase.products.contains(routeHistoryPlusProductId)
                    ) {
                        // Re-verifies every owned subscription, so an acknowledged one still
                        // reaches updateCloudPaidMember when the server returns SUCCESS.
                        subscriptionAcknowledge(purchase)
                    }
                    Log.d("checkQueryPurchasesSubs", "$purchase")
                }
            }

        }
    }

    //購入履歴照会
    fun checkQueryPurchaseHistory(){
        // Reads the in-app purchase history only when the client is ready.
        if (billingClient.isReady){
            // Covers INAPP history only; subscription history is not queried.
            billingClient.queryPurchaseHistoryAsync(BillingClient.ProductType.INAPP, object :
                PurchaseHistoryResponseListener {
                override fun onPurchaseHistoryResponse(
                    billingResult: BillingResult,
                    records: List<PurchaseHistoryRecord>?
                ) {
                    // Records are only logged; the response code is ignored and no state changes.
                    if (records != null) {
                        for (record in records){
                            Log.d("checkQueryPurchaseHistory", "${record.originalJson}")
                        }
                    }
                }
            })
        }
    }

}
