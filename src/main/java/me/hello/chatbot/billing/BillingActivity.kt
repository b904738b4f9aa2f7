/*
 * Shows a subscription purchase screen and connects it to Google Play Billing through a
 * BillingViewModel. onCreate picks a layout by app type, binds buttons to view model actions, and
 * observes the view model's LiveData: buy events launch the Play billing flow, messages become
 * toasts, and posted purchases are acknowledged. The activity builds and owns the BillingClient,
 * and hands it to the view model only after connection setup reports OK. The view model then loads
 * existing purchases and product details. Purchase updates from Play reach the view model's
 * processPurchases only on an OK response.
 */
package me.hello.chatbot.billing

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider

import com.afollestad.materialdialogs.MaterialDialog
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.jaychang.st.SimpleText
import com.thefinestartist.finestwebview.FinestWebView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.hello.chatbot.R
import me.hello.chatbot.util.SharedHelper
import me.hello.chatbot.util.getAppType

class BillingActivity : AppCompatActivity() {

    private val TAG = "test"

    /**
     * Assigned further down in onCreate, after the observers that use it are registered. That
     * order works because LiveData delivers values only once the activity is started, which is
     * after onCreate returns.
     */
    lateinit var billingClient: BillingClient
    lateinit var viewModel: BillingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Only the "line" app type gets the Japanese layout; every other value, including null,
        // uses the default. Both layouts must contain every view ID looked up below, since each
        // findViewById result is used without a null check.
        if (getAppType(this) == "line") {
            setContentView(R.layout.activity_billing_jp)
        } else {
            setContentView(R.layout.activity_billing)
        }

        // Scoped to this activity, so the view model outlives configuration changes while the
        // BillingClient is rebuilt on each onCreate.
        viewModel = ViewModelProvider(this).get(BillingViewModel::class.java)

        findViewById<LinearLayout>(R.id.monthBuyLayout).setOnClickListener {
            viewModel.buyBasic(it.context)
        }

        findViewById<LinearLayout>(R.id.yearBuyLayout).setOnClickListener {
            viewModel.buyPremium(it.context)
        }

        findViewById<ImageView>(R.id.backImageView).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.undoUnsubscribeTextView).setOnClickListener {
            viewModel.loadPurchasedRestoreHistory(it.context)
        }

        viewModel.buyEvent.observe(this) {
            // The !! throws if the view model ever posts a null value.
            billingClient.launchBillingFlow(this, it!!)
        }

        viewModel.toast.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }

        // Strikes through the whole original-price string so it reads as the crossed-out price.
        val originPrice = SimpleText.from(getString(R.string.billing_year_day_total_original)).all()
            .strikethrough()

        findViewById<TextView>(R.id.originPriceView).text = originPrice

        findViewById<TextView>(R.id.serviceTextView2).setOnClickListener {
            MaterialDialog(this)
                .message(null, getString(R.string.service_text))
                .positiveButton(null, getString(R.string.text_confirm))
                .negativeButton(null, getString(R.string.billing_history)) {
                    // Opens the Play Store order history through ACTION_VIEW, so it leaves this
                    // app.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/account/orderhistory?browser_open_type=external"
                            )
                        )
                    )
                }
                .show()
        }

        findViewById<TextView>(R.id.privacyTextView2).setOnClickListener {

            // For "line" the privacy text is shown inline in a dialog. Other types load the policy
            // URL in an in-app web view, with all four transition animations set to 0.
            if (getAppType(this) == "line") {
                MaterialDialog(this)
                    .message(null, getString(R.string.privacy_text))
                    .positiveButton(null, getString(R.string.text_confirm))
                    .show()

            } else {
                FinestWebView.Builder(this)
                    .setCustomAnimations(0, 0, 0, 0)
                    .show(getPolicyUrl())
            }
        }

        billingClient = BillingClient.newBuilder(this).enablePendingPurchases()
            .setListener { billingResult, purchases ->
                val responseCode = billingResult.responseCode
                val debugMessage = billingResult.debugMessage
                Log.e(TAG, "onPurchasesUpdated: $responseCode $debugMessage")

                // Only OK is forwarded to the view model. The listed error codes are just logged,
                // and any other code matches no branch and is dropped silently.
                when (responseCode) {
                    BillingResponseCode.OK -> {
                        // A null list under OK is still passed on, as null, so the view model
                        // decides how to handle it.
                        if (purchases == null) {
                            Log.e(TAG, "onPurchasesUpdated: null purchase list")
                            viewModel.processPurchases(null, "bill-PurchasesUpdatedListener", this@BillingActivity)


                        } else {
                            viewModel.processPurchases(
                                purchases,
                                "bill-PurchasesUpdatedListener",
                                this@BillingActivity
                            )
                        }
                    }
                    BillingResponseCode.USER_CANCELED -> {
                        Log.e(TAG, "onPurchasesUpdated: User canceled the purchase")
                    }
                    BillingResponseCode.ITEM_ALREADY_OWNED -> {
                        Log.e(TAG, "onPurchasesUpdated: The user already owns this item")
                    }
                    BillingResponseCode.DEVELOPER_ERROR -> {
                        Log.e(
                            TAG,
                            "onPurchasesUpdated: Developer error means that Google Play " +
                                    "does not recognize the configuration. If you are just getting started, " +
                                    "make sure you have configured the application correctly in the " +
                                    "Google Play Console. The SKU product ID must match and the APK you " +
                                    "are using must be signed with release keys."
                        )
                    }
                }
            }.build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {

            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {

                val responseCode = billingResult.responseCode
                val debugMessage = billingResult.debugMessage
                Log.e(TAG, "onBillingSetupFinished: $responseCode $debugMessage")

                // The client is handed over before the two loads so they can use it. Any non-OK
                // setup result leaves the view model without a client, and the buy buttons then
                // have nothing to launch with.
                if (responseCode == BillingResponseCode.OK) {
                    viewModel.setBillingReadyClient(billingClient)
                    viewModel.loadPurchasedList(this@BillingActivity)
                    viewModel.loadSkuDetails()
                }
            }
        })

        // Each purchase the view model posts here is acknowledged with Play.
        viewModel.acknowledgePurchaseParamsLiveData.observe(this) {
            acknowloadPurchase(it)
        }

    }

    /**
     * Returns the same address for every app type.
     */
    fun getTermsUrl(): String {
        if (getAppType(this) == "katok") {
            return "https://docs.example/terms"

        } else {
            return "https://docs.example/terms"

        }
    }

    /**
     * Only the "katok" type gets its own policy page; all others share the default.
     */
    fun getPolicyUrl(): String {
        if (getAppType(this) == "katok") {
            return "https://docs.example/policy-katok"

        } else {
            return "https://docs.example/policy"

        }
    }

    /**
     * The token is saved before acknowledgment is sent, so it is stored whatever Play answers. The
     * call runs in lifecycleScope, which cancels it if the activity is destroyed first, and the
     * callback reads the response code but does not act on it.
     */
    private fun acknowloadPurchase(find: Purchase) {

        val purchaseToken = find.purchaseToken
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)

        SharedHelper.savePurhcaseToken(purchaseToken)

        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) { result ->
                    result.responseCode
                }
            }
        }
    }

    companion object {

        /**
         * Opens the billing screen with no transition animation and no extras.
         */
        fun startActivity(context: Context) {

            val intent = Intent(context, BillingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            context.startActivity(intent)
        }

        fun startSpecialActivity(context: Context) {

            val intent = Intent(context, BillingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            // Adds the "is_special" flag for the screen that receives this intent; otherwise
            // identical to startActivity.
            intent.putExtra("is_special", true)
            context.startActivity(intent)
        }

        fun startActivityToMain(context: Context) {

            val intent = Intent(context, BillingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            // Adds the "toward_main" flag; otherwise identical to startActivity.
            intent.putExtra("toward_main", true)
            context.startActivity(intent)
        }
    }
}
