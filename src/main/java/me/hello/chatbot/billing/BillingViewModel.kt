/*
 * Keeps Google Play Billing subscription state and hands it to the UI through LiveData fields. A
 * BillingClient must first be handed in through setBillingReadyClient. Every query goes through
 * the nullable client, so until then each one is skipped silently. loadSkuDetails fills
 * skusWithSkuDetails, and buyBasic and buyPremium read that map to build the BillingFlowParams
 * they emit on buyEvent, so details must be loaded before any purchase can start.
 * loadPurchasedList feeds processPurchases, which stores the list that purchaseForSku later
 * searches, emits a purchase to acknowledge and writes the premium flag and token to preferences.
 */
package me.hello.chatbot.billing

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import me.hello.chatbot.R
import me.hello.chatbot.alarm.billing.BillingPrefs
import me.hello.chatbot.util.SharedHelper

class BillingViewModel : ViewModel() {
    private val TAG = "test"
    /**
     * Stays null until setBillingReadyClient runs; every billing call here uses a safe call on it,
     * so without a client nothing is queried and no callback fires.
     */
    var billingClientLiveData: BillingClient? = null

    /**
     * Keyed by SKU string; only loadSkuDetails writes it, and only on an OK response, with an
     * empty map when the list is null.
     */
    val skusWithSkuDetails: MutableLiveData<Map<String, SkuDetails>> = MutableLiveData()
    /**
     * Holds the last non-null list given to processPurchases; a null list leaves the earlier value
     * in place, and purchaseForSku searches this value.
     */
    val purchasesLiveData: MutableLiveData<List<Purchase>> = MutableLiveData()

    /**
     * One time obeserve!
     */
    val acknowledgePurchaseParamsLiveData: SingleLiveEvent<Purchase> = SingleLiveEvent()
    val buyEvent: SingleLiveEvent<BillingFlowParams> = SingleLiveEvent()
    val toast: SingleLiveEvent<String> = SingleLiveEvent()
    val isPurchasedLiveData: SingleLiveEvent<Boolean> = SingleLiveEvent()

    /**
     * Set a billingClientLiveData after initializing the billing client
     */
    fun setBillingReadyClient(billingClient: BillingClient) {
        billingClientLiveData = billingClient
    }

    /**
     * Restarts the purchase flow for the subscription found first in the purchase history.
     */
    fun loadPurchasedRestoreHistory(context: Context) {
        val queryPurchaseHistoryParams =
            QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
        // Only the first history record is checked, and monthly is tested before yearly, so a
        // record listing both restarts the monthly flow; with neither SKU, or an empty or null
        // list, nothing happens, and billingResult is not read.
        billingClientLiveData?.queryPurchaseHistoryAsync(BillingClient.ProductType.SUBS)
        { billingResult, historyRecordList ->
            val historyRecord = historyRecordList?.firstOrNull()?.skus
            if (historyRecord?.contains("monthly_adfree") == true) {
                buyBasic(context)
            } else if (historyRecord?.contains("yearly_adfree") == true) {
                buyPremium(context)
            }
        }
    }

    /**
     * Queries the active subscriptions; if there are none, logs the purchase history instead.
     */
    fun loadPurchasedList(context: Context) {
        val queryPurchasesListener = PurchasesResponseListener { responseCode: BillingResult, purcahseList: List<Purchase> ->
            if (isPurchased(purcahseList.firstOrNull())) {
                processPurchases(purcahseList, "loadPurchasedList", context)
                Log.e(TAG, "queryPurchases: purchase list : $purcahseList")
                // Runs after processPurchases has set purchasesLiveData, because
                // checkIsPurchasedList reads the list stored there.
                checkIsPurchasedList()
            } else {
                // The history found here is only logged; nothing from it reaches the LiveData
                // fields or preferences.
                billingClientLiveData?.queryPurchaseHistoryAsync(BillingClient.ProductType.SUBS) { beginresponseCode: BillingResult, listHistory: List<PurchaseHistoryRecord>? ->
                    if (listHistory != null) {
                        for (p in listHistory) {
                            Log.e(
                                TAG,
                                "record : $p , recordJson : ${p.originalJson} payload : ${p.developerPayload}"
                            )
                        }
                    }
                }
                // Runs straight after starting the history query, without waiting for it; passing
                // null saves an empty token and premium 0 but keeps the earlier purchasesLiveData
                // value.
                processPurchases(null, "loadPurchasedList", context)
                return@PurchasesResponseListener
            }
        }
        billingClientLiveData?.queryPurchasesAsync(
            BillingClient.ProductType.SUBS,
            queryPurchasesListener
        )
    }

    /**
     * Logs the purchase; any non-null purchase counts as purchased.
     *
     * @param purchase a Purchase
     * @return a boolean
     */
    private fun isPurchased(purchase: Purchase?): Boolean {
        purchase?.let {
            Log.e(
                TAG,
                "purcahse not null $purchase , purcahseOriginalJson: ${purchase.originalJson} payload: ${purchase.developerPayload}"
            )
        } ?: Log.e(TAG, "queryPurchases: null")
        return purchase != null
    }

    /**
     * Stores the purchases, emits the first unacknowledged completed one and saves the premium state.
     */
    fun processPurchases(
        purchasesList: List<Purchase>?,
        process: String,
        context: Context
    ) {
        // Uses setValue, which LiveData only accepts on the main thread, so callers must be on
        // that thread.
        purchasesList?.apply { purchasesLiveData.value = this }
        Log.e(TAG, "$process / processPurchases: ${purchasesList?.size} purchase(s)")

        // Only the first unacknowledged purchase in PURCHASED state is emitted; any further ones
        // wait for a later call.
        purchasesList?.find { !it.isAcknowledged && isCompleted(it) }?.apply {
            acknowledgePurchaseParamsLiveData.value = this
        }
        // For example, a list [PENDING, PURCHASED] saves the second purchase's token and sets
        // premium to 1, while [PENDING] alone saves an empty token and sets premium to 0.
        val purchase = purchasesList?.firstOrNull { isCompleted(it) }
        val billingPrefs = BillingPrefs(context)
        if (purchase != null) {
            SharedHelper.savePurhcaseToken(purchase.purchaseToken)
            billingPrefs.premium = 1
        } else {
            SharedHelper.savePurhcaseToken("")
            billingPrefs.premium = 0
        }
        purchasesList?.apply { logAcknowledgementStatus(this) }
    }

    /**
     * PENDING and UNSPECIFIED_STATE purchases count as not completed.
     */
    private fun isCompleted(purchase: Purchase): Boolean =
        purchase.purchaseState == Purchase.PurchaseState.PURCHASED

    private fun logAcknowledgementStatus(purchasesList: List<Purchase>) {
        // For example, three purchases with one acknowledged log acknowledged=1 unacknowledged=2.
        var ack_yes = 0
        var ack_no = 0
        for (purchase in purchasesList) {
            if (purchase.isAcknowledged) {
                ack_yes++
            } else {
                ack_no++
            }
        }
        Log.e(TAG, "logAcknowledgementStatus: acknowledged=$ack_yes unacknowledged=$ack_no")
    }

    /**
     * In order to make purchases, you need the [SkuDetails] for the item you'd like to purchase.
     * Queries the SKU details of both subscriptions and publishes them keyed by SKU.
     * */
    fun loadSkuDetails() {
        Log.e(TAG, "loadSkuDetails")

        val params = SkuDetailsParams.newBuilder().setType(BillingClient.ProductType.SUBS)
            .setSkusList(listOf("monthly_adfree", "yearly_adfree")).build()
        Log.e(TAG, "querySkuDetailsAsync")
        // The callback publishes with postValue, so it can be delivered from whatever thread the
        // client uses.
        billingClientLiveData?.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            // Process the result.
            val code = billingResult.responseCode
            val debugMessage = billingResult.debugMessage

            when (code) {
                BillingClient.BillingResponseCode.OK -> {
                    Log.e(TAG, "onSkuDetailsResponse: $code $debugMessage")
                    if (skuDetailsList == null) {
                        Log.e(TAG, "onSkuDetailsResponse: null SkuDetails list")
                        skusWithSkuDetails.postValue(emptyMap())
                    } else
                        skusWithSkuDetails.postValue(HashMap<String, SkuDetails>().apply {
                            for (details in skuDetailsList) {
                                put(details.sku, details)
                            }
                            Log.e(TAG, "onSkuDetailsResponse: count ${this.size}")
                        })
                }
                // These codes are only logged, and so are any codes not listed, so
                // skusWithSkuDetails keeps its previous value.
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                BillingClient.BillingResponseCode.USER_CANCELED,
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                BillingClient.BillingResponseCode.ERROR,
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
                BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                    Log.e(TAG, "onSkuDetailsResponse: $code $debugMessage")
                }
            }
        }
    }

    fun checkIsPurchasedList() {
        val purchase = purchaseForSku("monthly_adfree")
        // Gives true only when the stored list has a monthly_adfree purchase in PURCHASED state;
        // yearly_adfree is not looked at.
        isPurchasedLiveData.value = isPurchased(purchase) && purchase != null && isCompleted(purchase)
    }

    fun buyBasic(context: Context) {
        // Reads the stored purchase list; a PENDING purchase for this SKU counts as already bought
        // here, since isPurchased only tests for null.
        if (!isPurchased(purchaseForSku("monthly_adfree"))) {
            // Null if loadSkuDetails has not posted yet or did not return this SKU, and then only
            // a log line is written.
            val skuDetails = skusWithSkuDetails.value?.get("monthly_adfree")
            skuDetails?.let {
                BillingFlowParams.newBuilder().setSkuDetails(it).build().also {
                    buyEvent.postValue(it)
                }
            } ?: Log.e("Billing", "Could not find SkuDetails to make purchase.")
        } else {
            toast.value = context.getString(R.string.billing_already_buy)
        }
    }

    fun buyPremium(context: Context) {
        // Same check as buyBasic but for yearly_adfree, with the same dependence on
        // skusWithSkuDetails being loaded first.
        if (!isPurchased(purchaseForSku("yearly_adfree"))) {
            val skuDetails = skusWithSkuDetails.value?.get("yearly_adfree")
            skuDetails?.let {
                BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(it)
                    .build().also {
                        buyEvent.postValue(it)
                    }
            } ?: Log.e("Billing", "Could not find SkuDetails to make purchase.")
        } else {
            toast.value = context.getString(R.string.billing_already_buy)
        }
    }

    /**
     * Returns the first stored purchase whose SKU list contains the SKU, or null when
     * purchasesLiveData is unset or has no match.
     */
    private fun purchaseForSku(sku: String): Purchase? {
        purchasesLiveData.value?.forEach {
            if (it.skus.contains(sku))
                return it
        }
        return null
    }
}
