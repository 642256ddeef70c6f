/*
 * Shows the one-time premium add-on's name and price, looked up from Start.billingManager, sends
 * the buy button to that manager's purchase flow, and opens three information pages in an external
 * viewer. Everything is wired once in onCreate, so the name and price shown are the ones known at
 * creation and are not refreshed while the screen stays open.
 */
package selrolio.com.routehistory

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import selrolio.com.routehistory.OriginalClass.OriginalBillingManager
import selrolio.com.routehistory.global.Start

/**
 * 有料アドオン(買い切り)の商品名と価格を表示し、購入と各ページへのリンクを置く
 */
class BillingActivity : AppCompatActivity() {
    lateinit var premiumAddonTitleText: TextView
    lateinit var premiumAddonPriceText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing)

        setSupportActionBar(findViewById(R.id.my_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        premiumAddonTitleText = findViewById(R.id.premium_addon_title)
        premiumAddonPriceText = findViewById(R.id.premium_addon_price)

        // 商品情報が取得できていない場合は空のまま
        val productDetails = Start.billingManager.getProductDetails(
            OriginalBillingManager.premiumAddonProductId
        )
        // The ?. chain gives both views null text, shown as empty, when the lookup returns null or
        // the product has no one-time offer.
        premiumAddonTitleText.text = productDetails?.name
        premiumAddonPriceText.text = productDetails?.oneTimePurchaseOfferDetails?.formattedPrice

        val activity = this@BillingActivity
        val buyButton = findViewById<Button>(R.id.premium_addon_buy)
        buyButton.setOnClickListener {
            Start.billingManager.buyingPremiumAddon(activity)
        }

        val moreInformationButton = findViewById<Button>(R.id.more_information)
        moreInformationButton.setOnClickListener {
            openUrl(resources.getString(R.string.about_premium_addon_url))
        }

        val termsOfServiceButton = findViewById<Button>(R.id.terms_of_service)
        termsOfServiceButton.setOnClickListener {
            openUrl(resources.getString(R.string.routehistoryplus_terms_of_service_url))
        }

        val privacyPolicyButton = findViewById<Button>(R.id.privacy_policy)
        privacyPolicyButton.setOnClickListener {
            openUrl(resources.getString(R.string.routehistoryplus_privacy_policy_url))
        }
    }

    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The intent is launched only when some installed app can handle it, so a tap with no
        // matching app is ignored instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * Up closes this screen and returns to whatever opened it rather than going to a declared
     * parent.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.billing, menu)
        return super.onCreateOptionsMenu(menu)
    }
}
