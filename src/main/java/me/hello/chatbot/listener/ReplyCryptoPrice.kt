/*
 * Answers the coin price command from the Upbit public API with two blocking calls. The first
 * reads the full market list to find a KRW market whose Korean name matches exactly, or whose
 * English name matches ignoring case. The second reads that market's ticker. The reply names the
 * coin and the market, then gives the trade price and the signed change rate as a percent.
 */
package me.hello.chatbot.listener

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import java.net.URL
import me.hello.chatbot.billing.Constants
import me.hello.chatbot.data.crypto.UpbitTickerRes
import me.hello.chatbot.data.crypto.tick.UpbitTick
import me.hello.chatbot.util.SharedHelper
import me.hello.chatbot.util.changeUnit
import me.hello.chatbot.util.round

/** "만능톡 코인,<코인이름>": the won price of the Upbit KRW market whose Korean or English name is given; an unknown name gets the guide. */
fun replyCryptoPrice(context: Context, text: String, act: NotificationCompat.Action?, act2: Notification.Action?): Boolean {
    if (!SharedHelper.getCryptoSwitch() || !text.startsWith(Constants.CHAT_CRYPTO_COMMAND)) return false
    // With no comma the name is empty, which matches no market, so the guide is sent.
    val name = text.substringAfter(",", "").trim()
    val baseUrl = SharedHelper.getServiceUrl("upbit_url", "https://api.upbit.com")
    val reply = try {
        val markets = Gson().fromJson(URL("$baseUrl/v1/market/all").readText(), UpbitTickerRes::class.java)
        val item = markets.firstOrNull {
            it.market.startsWith("KRW-") && (it.korean_name == name || it.english_name.equals(name, ignoreCase = true))
        }
        if (item == null) {
            Constants.CHAT_CRYPTO_GUIDE_COMMAND
        } else {
            val tick = Gson().fromJson(URL("$baseUrl/v1/ticker?markets=${item.market}").readText(), UpbitTick::class.java).first()
            "[${item.korean_name}(${item.market})]\n현재가 ${tick.trade_price.toString().changeUnit()}\n" +
                "전일대비 ${(tick.signed_change_rate * 100).round(2)}%"
        }
    } catch (e: Exception) {
        // A network or parse failure still counts as handled, but nothing is sent.
        return true
    }
    sendSimpleMessage(context, act, act2, reply)
    return true
}
