/*
 * Runs the premium purchase screen on the anjlab BillingProcessor. onCreate builds bp with this
 * activity as its handler and starts it. When the library reports that it is ready,
 * onBillingInitialized refreshes the owned purchases. Purchase results arrive through
 * onActivityResult, and onDestroy releases bp, so bp must be assigned before any of these run.
 */
package me.hello.chatbot.premium

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import me.hello.chatbot.R

class PremiumActivity : AppCompatActivity(), BillingProcessor.IBillingHandler {
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        //결제성공함
    }

    override fun onPurchaseHistoryRestored() {
        //복원이 되면 호출된다.
    }      //이 앱에서는 복원기능은 제외하였다.
    /**
     * Any exception raised while showing the toast is caught and dropped.
     */
    override fun onBillingError(errorCode: Int, error: Throwable?) {
        try {
            Toast.makeText(this, getString(R.string.fail_load_billing_state), Toast.LENGTH_SHORT).show()

        } catch (e: Exception) {

        }
    }

    override fun onBillingInitialized() {
        // Pulls owned purchases from Google into the library's cache first, so the listing after
        // it reflects them. The returned list is not kept.
        bp.loadOwnedPurchasesFromGoogle()
        bp.listOwnedProducts()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // bp gets the result first, and only results it does not claim go on to the default
        // handling.
        if(bp.handleActivityResult(requestCode, resultCode, data)) {
            //결제 라이브러리가 결과를 처리한 경우
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        bp?.apply {
            release()
        }
        super.onDestroy()
    }

    private fun requestPurchase(item: String){
        bp.purchase(this, item)
    }

    /**
     * lateinit, so it is set in onCreate, and reading it before then throws.
     */
    lateinit var bp: BillingProcessor
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium)
        // The billing_key string resource serves as the license key, and this activity is passed
        // both as context and as the callback handler.
        bp = BillingProcessor(this, getString(R.string.billing_key), this )
        //결제 라이브러리 초기화
        bp.initialize()


    }
}
