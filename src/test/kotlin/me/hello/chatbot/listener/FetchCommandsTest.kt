/*
 * Runs the data-fetching commands against local HTTP servers. Each test writes response bodies
 * into a temporary folder, serves them with FileServer or a dedicated server class, and saves that
 * server's address as the service URL the command reads. File names follow the paths the commands
 * request. Servers are collected as they start and are stopped after each test.
 */
package me.hello.chatbot.listener

import java.io.File
import java.util.Date
import me.hello.chatbot.billing.Constants
import me.hello.chatbot.util.SharedHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.ChatGptServer
import standin.FileServer
import standin.KakaoLocalServer
import standin.StandInServer

/** The commands that fetch data, answered from the loopback stand-ins of their services. */
@RunWith(RobolectricTestRunner::class)
class FetchCommandsTest {
    /**
     * A fresh folder for each test, so files written by one test never answer another test's
     * requests.
     */
    @get:Rule val folder = TemporaryFolder()
    private lateinit var kit: PostedMessages
    private val servers = mutableListOf<StandInServer>()

    @Before
    fun switchesOn() {
        kit = PostedMessages()
        SharedHelper.saveDefaultSwitch(true)
        SharedHelper.saveWeatherSwitch(true)
        SharedHelper.saveCryptoSwitch(true)
        SharedHelper.saveRealestateSwitch(true)
        SharedHelper.saveFoodSwitch(true)
        SharedHelper.saveChatGpt(true)
    }

    /**
     * Runs even when a test fails, so no server outlives its test.
     */
    @After
    fun stopServers() = servers.forEach { it.stop() }

    /** Starts [server] and points the setting [key] at it. */
    private fun <T : StandInServer> serve(key: String, server: T, path: String = ""): T {
        servers += server
        SharedHelper.saveServiceUrl(key, server.url + path)
        return server
    }

    private fun write(path: String, text: String) = File(folder.root, path).apply { parentFile!!.mkdirs(); writeText(text) }

    /**
     * A two-slot forecast feed for [place]. Only the first slot's temperature is a parameter;
     * -999.0 fills the max and min fields, which the expected reply leaves out.
     */
    private fun rss(place: String, temp: String) = """<?xml version="1.0" encoding="UTF-8"?>
        <rss version="2.0"><channel><title>동네예보</title><pubDate>2024년 05월 01일 (수)요일 17:00</pubDate>
        <item><category>$place</category><description><header><tm>202405011700</tm></header><body>
        <data seq="0"><hour>18</hour><temp>$temp</temp><tmx>-999.0</tmx><tmn>-999.0</tmn><wfKor>맑음</wfKor><reh>40</reh></data>
        <data seq="1"><hour>21</hour><temp>17.0</temp><tmx>-999.0</tmx><tmn>-999.0</tmn><wfKor>흐림</wfKor><reh>60</reh></data>
        </body></description></item></channel></rss>"""

    @Test
    fun weatherOfTwoRegions() {
        write("wid/queryDFSRSS.jsp/zone=1159068000", rss("서울특별시 양천구 목5동", "21.0"))
        write("wid/queryDFSRSS.jsp/zone=3020054000", rss("대전광역시 유성구 온천2동", "23.5"))
        serve("weather_url", FileServer(folder.root))
        // The header joins the region name, the feed's category and its pubDate. Each slot is
        // rendered as hour, sky, temperature in ℃ and humidity.
        assertEquals("[서울 날씨] 서울특별시 양천구 목5동\n2024년 05월 01일 (수)요일 17:00 발표\n\n18시 맑음 21.0℃ 습도 40%\n21시 흐림 17.0℃ 습도 60%",
            kit.ask("만능톡 날씨 서울").single())
        assertTrue(kit.ask("만능톡 날씨 대전").single().startsWith("[대전 날씨] 대전광역시 유성구 온천2동"))
        // A region the command does not know gets the weather guide.
        assertEquals(Constants.CHAT_WEATHER_COMMAND_GUIDE, kit.ask("만능톡 날씨 런던").single())
    }

    @Test
    fun coinPrice() {
        write("v1/market/all", """[{"market":"BTC-ETH","korean_name":"이더리움","english_name":"Ethereum"},
            {"market":"KRW-BTC","korean_name":"비트코인","english_name":"Bitcoin"}]""")
        // The English name Bitcoin is looked up in the market list to find its KRW market; that
        // market's ticker file is served as well.
        write("v1/ticker/markets=KRW-BTC", """[{"market":"KRW-BTC","trade_price":123456789.0,"signed_change_rate":0.01234}]""")
        serve("upbit_url", FileServer(folder.root))
        // 123456789.0 is split into 억, 만 and units with thousands commas, giving 1억 2,345만 6,789원;
        // 0.01234 is shown as 1.23%.
        assertEquals("[비트코인(KRW-BTC)]\n현재가 1억 2,345만 6,789원\n전일대비 1.23%", kit.ask("만능톡 코인,Bitcoin").single())
        // 이더리움 is listed only as a BTC market, so no KRW price is found and the guide is returned.
        assertEquals(Constants.CHAT_CRYPTO_GUIDE_COMMAND, kit.ask("만능톡 코인,이더리움").single())
    }

    @Test
    fun todaysDealsAreFetchedOnceADay() {
        // The file name carries today's date in SharedHelper's format, so only a fetch made for
        // today finds it.
        val today = SharedHelper.getSimpleDateFormat().format(Date())
        write("today$today.json", """[
            {"danjiInfo":"11680#래미안","areaAndType":"84.9#1#테헤란로 1#2010","todayAmount":"${today}#90000#3","amountMaxInfo":"null"},
            {"danjiInfo":"11680#자이","areaAndType":"59.9#0#테헤란로 2#2015","todayAmount":"${today}#153000#12","amountMaxInfo":"null"},
            {"danjiInfo":"26350#아이파크","areaAndType":"99.0#0#마린시티 1#2011","todayAmount":"${today}#200000#40","amountMaxInfo":"null"}]""")
        // Starting a server and stopping it at once leaves the setting pointing at a dead address.
        // The next ask shows that a failed fetch gives no reply and does not stop a later fetch on
        // the same day.
        serve("realestate_url", FileServer(folder.root)).stop()
        assertEquals(listOf<String>(), kit.ask("만능톡 오늘의실거래 강남구")) // the stand-in is stopped: no reply
        val server = serve("realestate_url", FileServer(folder.root))
        // Amounts count in units of 10,000: 153000 becomes 15억 3,000 and 90000 becomes 9억. The
        // middle field of areaAndType reads 0 as 매매 and 1 as 전세, and the higher amount is listed
        // first.
        val gangnam = "[오늘의 실거래] 강남구 2건\n\n1. 서울특별시 강남구 자이 59.9㎡ 12층 매매 15억 3,000\n" +
            "2. 서울특별시 강남구 래미안 84.9㎡ 3층 전세 9억"
        assertEquals(gangnam, kit.ask("만능톡 오늘의실거래 강남구").single())
        // With the server stopped, the remaining queries can only be answered from the rows saved
        // by the one successful fetch.
        server.stop()
        assertTrue(kit.ask("만능톡 오늘의실거래 전체").single().startsWith("[오늘의 실거래] 전체 3건\n\n1. 부산광역시 해운대구 아이파크"))
        assertTrue(kit.ask("만능톡 오늘의실거래 지역 리스트").single().lines().containsAll(listOf("서울특별시", "부산광역시")))
        assertTrue("강남구" in kit.ask("만능톡 오늘의실거래 서울특별시 리스트").single().lines())
    }

    @Test
    fun lunchNearAPlace() {
        // KakaoLocalServer answers the place search with this file. Only the place at 서울역 is
        // expected in the list, although the file holds two.
        serve("food_url", KakaoLocalServer(write("places.json", """{"documents":[
            {"place_name":"역전식당","category_name":"음식점 > 한식","address_name":"서울 용산구 서울역","place_url":"http://place.map.kakao.com/1"},
            {"place_name":"해운대횟집","category_name":"음식점 > 회","address_name":"부산 해운대구","place_url":"http://place.map.kakao.com/2"}]}""")))
        val lunch = kit.ask("만능톡 점심,서울역").single()
        assertTrue(lunch.contains("[추천 리스트]\n1.역전식당 \n\n오늘은 [역전식당] 어때요?\n\n카카오) http://place.map.kakao.com/1\n"))
        // With no place after the comma, the lunch guide is returned.
        assertEquals(Constants.CHAT_LUNCH_RECOMMEND_GUIDE_COMMAND, kit.ask("만능톡 점심").single())
    }

    @Test
    fun chatGptAnswerAndAFailedOne() {
        write("gpt/test2.json", """{"isRunnig":true,"json":"","basic_model":"basic","premium_model":"premium"}""")
        // A conversation stream cut off in the middle of its JSON, so the answer cannot be parsed.
        write("broken/backend-api/conversation", "data: {\"message\":")
        val config = serve("gpt_config_url", FileServer(folder.root), "/")
        serve("gpt_url", FileServer(folder.root), "/broken/")
        // The failed answer produces no reply at all, not an error text.
        assertEquals(listOf<String>(), kit.ask("만능톡 CHATGPT,안녕?"))
        config.stop() // the config is fetched once
        serve("gpt_url", ChatGptServer(), "/")
        assertEquals("답: 오늘 뭐 먹지?", kit.ask("만능톡 CHATGPT,오늘 뭐 먹지?").single())
    }
}
