/*
 * Holds fixed device identifiers and factories for AdMob requests. getAdRequest and
 * getAdRequestBuilder return a new, unconfigured request or builder on each call. getConsentSdk
 * builds a ConsentSDK registered with the first device id, a privacy policy page and the given
 * publisher id.
 */
package me.hello.chatbot.ad

import android.content.Context
import com.google.android.gms.ads.AdRequest

class AdKey {

    companion object {
        private val testDevice = "F69079306149EB46DB54271C1D70FE8E"
        private val testDevice2 = "0CAA27AC77263C7B6D21E4C198CDF907"
        private val testDevice3 = "7658BA6FF75EA476968B71AEF59526FF"
        fun getTestDevice() = testDevice
        fun getTestDevice2() = testDevice2
        fun getTestDevice3() = testDevice3
        fun getConsentSdk(context: Context, publishId: String): ConsentSDK {
            return ConsentSDK.Builder(context)
                .addTestDeviceId(getTestDevice())
                .addPrivacyPolicy("https://sites.google.com/")
                .addPublisherId(publishId)
                .build()
        }

        @JvmStatic
        fun getAdRequest(): AdRequest {
            // No test device or other option is set on this request.
            return AdRequest.Builder().build()
        }

        @JvmStatic
        fun getAdRequestBuilder(): AdRequest.Builder {
            return AdRequest.Builder()
        }
    }
}
