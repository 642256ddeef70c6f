/*
 * Application entry point that, in onCreate, initializes Firebase with Play Integrity App Check,
 * starts an installation-id request, loads AppPreferences, then reads the ad-free time, builds the
 * billing manager and gets FirebaseAuth. Results go into companion fields that other code reads
 * statically, so they hold their values only after this onCreate has run.
 */
package selrolio.com.routehistory.global

import android.app.Application

import selrolio.com.routehistory.OriginalClass.OriginalBillingManager

import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.installations.FirebaseInstallations

class Start : Application() {

    override fun onCreate() {

        //クラウドのアプリチェックの準備
        FirebaseApp.initializeApp(this)
        val firebaseAppCheck = FirebaseAppCheck.getInstance()
        firebaseAppCheck.installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance())

        //インストールIDの取得準備
        val installationId = FirebaseInstallations.getInstance().id
        // The id arrives asynchronously, so instanceId stays "" until this listener runs, and
        // stays "" when the request fails.
        installationId.addOnCompleteListener { task->
                if (task.isSuccessful) instanceId = task.result.toString()
        }

        //キャッシュ準備
        AppPreferences.getInstance(applicationContext)
        // Needs the AppPreferences.getInstance call above to run first; the cast throws if the
        // stored value is not a Long.
        noAdsTime = (AppPreferences.get("NoAdsTime") as Long)
        //課金関連のオブジェクトを初期化
        billingManager = OriginalBillingManager(applicationContext)
        //認証の準備
        auth = FirebaseAuth.getInstance()

        super.onCreate()
    }

    companion object {
        var noAdsTime: Long = 0L
        var instanceId: String = ""
        var updateCloudPaidMember = false

        /**
         * Both lateinit fields throw if read before onCreate sets them.
         */
        lateinit var billingManager : OriginalBillingManager
        lateinit var auth : FirebaseAuth


    }
}
