/*
 * Extension functions here scan every pricing phase of every subscription offer to pick the
 * cheapest or dearest one. They turn that phase's billing period and formatted price into display
 * text. Offers are walked in list order and the pick changes only on a strictly better price, so
 * the first of tied phases wins. BillingPeriodShowText supplies the period prefix from the
 * Application's string resources.
 */
package selrolio.com.routehistory.OriginalClass

import android.app.Application

import selrolio.com.routehistory.R

import com.android.billingclient.api.ProductDetails

/**
 * Returns the offer holding the lowest-priced phase anywhere, or null for an empty list. For
 * example, offer A with phases 0 and 500000000 micros beats offer B with 300000000 because A's
 * free phase is lowest.
 */
fun List<ProductDetails.SubscriptionOfferDetails>.findOffer(): ProductDetails.SubscriptionOfferDetails? {
    var min = Long.MAX_VALUE
    var res: ProductDetails.SubscriptionOfferDetails? = null

    forEach {
        it.pricingPhases.pricingPhaseList.forEach { phase ->
            if(phase.priceAmountMicros < min) {
                res = it
                min = phase.priceAmountMicros
            }
        }
    }

    return res
}
/**
 * This is the same scan as findOffer, but it returns the text of the cheapest phase itself (period
 * text followed by formatted price). An empty list gives "".
 */
fun List<ProductDetails.SubscriptionOfferDetails>.findOfferPrice(application: Application): String {
    var minPriceMicro = Long.MAX_VALUE
    var res = ""

    forEach {
        it.pricingPhases.pricingPhaseList.forEach { phase ->
            if (phase.priceAmountMicros < minPriceMicro) {
                if (phase.priceAmountMicros == 0.toLong()) {
                    minPriceMicro = phase.priceAmountMicros
                    res =
                        BillingPeriodShowText(phase.billingPeriod, application) + phase.formattedPrice
                } else {
                    minPriceMicro = phase.priceAmountMicros
                    res =
                        BillingPeriodShowText(phase.billingPeriod, application) + phase.formattedPrice
                }
            }
        }
        it.basePlanId
    }

    return res
}
fun List<ProductDetails.SubscriptionOfferDetails>.findPrice(application: Application): String {
    // The scan starts at zero, so free phases are never picked and a list whose phases are all
    // free gives "".
    var maxPriceMicro = 0.toLong()
    var res = ""

    forEach {
        it.pricingPhases.pricingPhaseList.forEach { phase ->
            if (phase.priceAmountMicros > maxPriceMicro) {
                maxPriceMicro = phase.priceAmountMicros
                res = BillingPeriodShowText(phase.billingPeriod, application) + phase.formattedPrice
            }
        }
    }

    return res
}

// Converts an ISO 8601 period such as "P1M" into display text, or "" if it is not of that form
private fun BillingPeriodShowText(billingPeriod: String, application: Application): String {
    var res = ""
    // Only the form "P", one digit, unit letter is accepted. "P1M" gives "1" plus the month text,
    // while "P12M" gives "" because index 2 is '2' and not a unit letter.
    billingPeriod.forEachIndexed { index, c ->
        when(index){
            0 -> {
                if(!c.toString().equals("P")){
                    return ""
                }
            }
            1 -> res = c.toString()
            2 -> {
                when(c.toString()){
                    "D" -> res = res + application.getString(R.string.day)
                    "W" -> res = res + application.getString(R.string.week)
                    "M" -> res = res + application.getString(R.string.month)
                    "Y" -> res = res + application.getString(R.string.year)
                    else -> return ""
                }
            }
            else -> return ""
        }
    }
    return res
}
