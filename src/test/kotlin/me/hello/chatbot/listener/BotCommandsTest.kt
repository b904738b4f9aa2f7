/*
 * Sends bot commands through PostedMessages to the real listener service and checks the reply
 * texts: help and guides, name and phone compatibility, the jamo split behind the name check,
 * rock-paper-scissors with its stored record, the time and food picks, and the master switch. Each
 * test gets a fresh kit, whose construction empties the chat database.
 */
package me.hello.chatbot.listener

import me.hello.chatbot.billing.Constants
import me.hello.chatbot.listener.game.koreanFoodList
import me.hello.chatbot.listener.game.schoolFoodList
import me.hello.chatbot.util.SharedHelper
import me.hello.chatbot.util.hangul.HangulParser
import me.hello.chatbot.util.hangul.HangulParserException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BotCommandsTest {
    private lateinit var kit: PostedMessages

    /**
     * Turns on every switch these tests rely on and resets the default command, so a test that
     * switched something off cannot affect the next one.
     */
    @Before
    fun switchesOn() {
        kit = PostedMessages()
        SharedHelper.saveDefaultSwitch(true)
        SharedHelper.saveNameGungHab(true)
        SharedHelper.savePhoneGungHab(true)
        SharedHelper.saveRockPaperScissorSwitch(true)
        SharedHelper.saveFoodSwitch(true)
        SharedHelper.setDefaultCommand(Constants.DEFAULT_COMMAND)
    }

    @Test
    fun helpAndGuides() {
        val help = kit.ask("만능톡 심심해").single()
        // The help text ends with a details?id= query naming this app's package.
        assertTrue(help.startsWith("아래와 같이 적어보세요!") && help.endsWith("details?id=${kit.app.packageName}"))
        assertTrue(kit.ask("만능톡 이름궁합").single().startsWith(Constants.CHAT_NAME_GUNGHAP_GUIDE))
    }

    @Test
    fun nameAndPhoneCompatibility() {
        assertTrue(kit.ask("만능톡 이름궁합 철수,영희").single().endsWith("철수 -> 영희 25% 궁합"))
        assertTrue(kit.ask("만능톡 전화번호궁합 1234,5678").single().endsWith("두 번호의 궁합은  24% 입니다."))
        // a second number longer than the first: its last digits follow the interleaved ones (13245)
        assertTrue(kit.ask("만능톡 전화번호궁합 12,345").single().endsWith("두 번호의 궁합은  6% 입니다."))
        // no comma, a non-Hangul name, letters in a number: the guide
        assertEquals(Constants.CHAT_NAME_GUNGHAP_GUIDE, kit.ask("만능톡 이름궁합 철수 영희").single())
        assertEquals(Constants.CHAT_NAME_GUNGHAP_GUIDE, kit.ask("만능톡 이름궁합 철수,Tom").single())
        assertEquals(Constants.CHAT_PHONE_GUNGHAP_GUIDE, kit.ask("만능톡 전화번호궁합 12a4,5678").single())
    }

    @Test
    fun hangulParserGivesCompatibilityJamo() {
        assertEquals(listOf("ㄱ", "ㅣ", "ㅁ"), HangulParser().disassemble('김'))
        // A syllable with no final consonant yields two jamo, not three.
        assertEquals(listOf("ㅎ", "ㅢ"), HangulParser().disassemble('희'))
        assertTrue(runCatching { HangulParser().disassemble('T') }.exceptionOrNull() is HangulParserException)
    }

    @Test
    fun rockPaperScissorsKeepsTheRecord() {
        // The bot's hand is not fixed by the test, so the checks below count outcomes instead of
        // expecting them.
        val games = List(2) { kit.ask("만능톡 가위바위보 바위").single() }
        assertTrue(games.all { it.matches(Regex("만능톡 : (가위|바위|보)! .*", RegexOption.DOT_MATCHES_ALL)) })
        val record = kit.io { kit.dao.getRockpaperscisser() }.single()
        // The record is kept for the sender 영희. Total counts every game, while win and loose count
        // only replies that say the user won or lost, so a draw raises the total alone.
        assertEquals(listOf("영희", 2L, games.count { "이겼습니다" in it }.toLong(), games.count { "졌습니다" in it }.toLong()),
            listOf(record.user, record.total, record.win, record.loose))
        assertTrue(games[1].endsWith("영희 전적: 2전 ${record.win}승 ${record.loose}패"))
        // 총 is not a valid hand, so the guide comes back.
        assertEquals(Constants.CHAT_ROCKPAPERSCISSER_GUIDE, kit.ask("만능톡 가위바위보 총").single())
    }

    @Test
    fun timeAndFoodPick() {
        val time = Regex("현재 시간은 (오전|오후) (\\d+)시 \\d+분 입니다.").matchEntire(kit.ask("만능톡 몇시야").single())!!
        val now = Calendar.getInstance()
        // Calendar.HOUR runs 0 to 11, so the reply's hour is taken mod 12 (오후 12시 gives 0). The
        // minute-zero case covers a reply made at 2:59 and checked at 3:00.
        assertTrue(time.groupValues[2].toInt() % 12 == now.get(Calendar.HOUR) || now.get(Calendar.MINUTE) == 0)
        fun pick(kind: String) = Regex("오늘은 \\[(.+)] 어때요").find(kit.ask("만능톡 $kind 추천").single())!!.groupValues[1]
        assertTrue(pick("국내") in koreanFoodList)
        assertTrue(pick("분식") in schoolFoodList)
    }

    @Test
    fun masterSwitchOffAnswersNothing() {
        SharedHelper.saveDefaultSwitch(false)
        // count = 1 makes ask wait the full 5 s for a reply that should never come, so an empty
        // list means none was sent.
        assertEquals(listOf<String>(), kit.ask("만능톡 몇시야", count = 1))
    }
}
