// Stand-in for the ConsentSDK helper around Google's EU consent form (not served): keeps the builder's settings; no form is shown.
package me.hello.chatbot.ad

import android.content.Context

class ConsentSDK private constructor(
    val context: Context,
    val testDeviceId: String?,
    val privacyPolicyUrl: String?,
    val publisherId: String?
) {
    class Builder(private val context: Context) {
        private var testDeviceId: String? = null
        private var privacyPolicyUrl: String? = null
        private var publisherId: String? = null

        fun addTestDeviceId(deviceId: String) = apply { testDeviceId = deviceId }
        fun addPrivacyPolicy(url: String) = apply { privacyPolicyUrl = url }
        fun addPublisherId(id: String) = apply { publisherId = id }
        fun build() = ConsentSDK(context, testDeviceId, privacyPolicyUrl, publisherId)
    }
}
