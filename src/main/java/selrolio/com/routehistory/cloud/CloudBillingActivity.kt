/*
 * Shows the purchase screen for the Route History Plus subscription. On creation it reads that
 * product's details from the shared billing manager in Start, fills a regular price and an offer
 * price from them, and wires buttons that start a purchase or open outside pages. Prices are read
 * once in onCreate, so the screen shows whatever product details the billing manager holds at that
 * moment and does not refresh them later. The toolbar's up arrow finishes the activity, and a
 * billing menu is inflated into the toolbar.
 */
package selrolio.com.routehistory.cloud

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import selrolio.com.routehistory.OriginalClass.OriginalBillingManager
import selrolio.com.routehistory.OriginalClass.findOfferPrice
import selrolio.com.routehistory.OriginalClass.findPrice
import selrolio.com.routehistory.R
import selrolio.com.routehistory.global.Start

class CloudBillingActivity : AppCompatActivity() {
    /**
     * Both price views are assigned in onCreate before any read; touching them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var routeHistoryPlusPriceText: TextView
    lateinit var routeHistoryPlusOfferPriceText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing_plus)

        setSupportActionBar(findViewById(R.id.my_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        routeHistoryPlusPriceText = findViewById(R.id.routehistory_plus_price)

        routeHistoryPlusOfferPriceText =
            findViewById(R.id.routehistory_plus_offer_price)

        val activity = this@CloudBillingActivity

        val subscribeButton = findViewById<Button>(R.id.premium_addon_buy)
        subscribeButton.setOnClickListener {
            // The purchase is handed to the shared billing manager together with this activity, so
            // the manager can show its purchase UI over this screen.
            Start.billingManager.buyingRouteHistoryPlus(activity)
        }

        // If the billing manager has no details for the product, or they carry no subscription
        // offers, the ?. chain yields null and the view shows no text.
        routeHistoryPlusOfferPriceText.text = Start.billingManager.getProductDetails(
            OriginalBillingManager.routeHistoryPlusProductId
        )?.subscriptionOfferDetails
            ?.let {
                it.findOfferPrice(application)
            }

        routeHistoryPlusPriceText.text = Start.billingManager.getProductDetails(
            OriginalBillingManager.routeHistoryPlusProductId
        )?.subscriptionOfferDetails
            ?.let {
                it.findPrice(application)
            }

        // This comparison has to run after both texts are set. When the offer price reads back the
        // same as the regular price, there is no separate offer, so the offer line is cleared and
        // removed from the layout. Otherwise the offer-ending note from resources is appended
        // after the offer price.
        if (routeHistoryPlusPriceText.text
            ==
            routeHistoryPlusOfferPriceText.text
        ) {
            routeHistoryPlusOfferPriceText.text = ""
            routeHistoryPlusOfferPriceText.visibility = View.GONE
        } else {
            routeHistoryPlusOfferPriceText.text =
                "${routeHistoryPlusOfferPriceText.text} ${resources.getString(R.string.routehistory_plus_offer_end)}"
        }


        println(
            Start.billingManager.getProductDetails(
                OriginalBillingManager.routeHistoryPlusProductId
            )?.subscriptionOfferDetails?.let {
                it.findPrice(application)
            }
        )

        val googlePlaySubscriptionsButton =
            findViewById<Button>(R.id.google_play_subscriptions)
        googlePlaySubscriptionsButton.setOnClickListener {
            // Builds the Play Store subscription management address from this product id and the
            // app's own package name, so the user lands on this subscription's entry.
            val googlePlaySubscriptionsUrl =
                "https://play.google.com/store/account/subscriptions?sku=" +
                        OriginalBillingManager.routeHistoryPlusProductId +
                        "&package=" +
                        applicationContext.packageName

            val intent =
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(googlePlaySubscriptionsUrl)
                )

            startActivity(intent)
        }

        val moreInformationButton =
            findViewById<Button>(R.id.more_information)
        moreInformationButton.setOnClickListener {
            val url =
                resources.getString(R.string.about_routehistoryplus_features_url)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // The page opens only if some installed app can handle the view intent; otherwise the
            // tap does nothing.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }

        val termsOfServiceButton =
            findViewById<Button>(R.id.terms_of_service)
        termsOfServiceButton.setOnClickListener {
            val url =
                resources.getString(R.string.routehistoryplus_terms_of_service_url)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Same guarded open as the features link, here for the terms page.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }

        val privacyPolicyButton = findViewById<Button>(R.id.privacy_policy)
        privacyPolicyButton.setOnClickListener {
            val url =
                resources.getString(R.string.routehistoryplus_privacy_policy_url)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Same guarded open, here for the privacy policy page.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishes before delegating, so the up arrow closes this screen and returns to the
        // activity that launched it.
        finish()
        return super.onSupportNavigateUp()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Adds the billing menu's items to the toolbar; the base call's result decides whether the
        // menu is shown.
        menuInflater.inflate(R.menu.billing, menu)
        return super.onCreateOptionsMenu(menu)
    }
}
