/*
 * Holds the chat bot's fixed strings: analysis type keys, subscription product IDs and store
 * links, command texts and their usage guides. The companion's getSimpleCommand ties these
 * together. It reads the user's stored default command through CHAT_COMMAND_GET, then matches an
 * incoming message exactly against that command and the known command constants. It returns the
 * matching guide, with a footer that quotes the stored default command.
 */
package me.hello.chatbot.analyzedetail

import android.content.Context
import me.hello.chatbot.util.SharedHelper

/**
 * These top-level keys can be imported without the Constants qualifier, unlike the companion
 * members below.
 */
const val DAYOFWEEK: String = "dayofweek_type"

const val USER: String = "user_type"

const val ALL_USER: String = "전체유저"

const val KEYWORD: String = "keyword_type"

const val TIMELINE: String = "timeline_type"

const val FIRST_TALK: String = "firsttalk_type"

class Constants {
    companion object {
        const val BASIC_SKU = "monthly_adfree"
        const val PREMIUM_SKU = "yearly_adfree"
        const val PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions"
        /**
         * This is a format template with two %s slots, the SKU first and the package second, for
         * example filled with BASIC_SKU and the app's package name.
         */
        const val PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL =
            PLAY_STORE_SUBSCRIPTION_URL + "?sku=%s&package=%s"

        @Volatile
        var USE_FAKE_SERVER: Boolean = false

        const val DEFAULT_COMMAND = "카톡분석 심심해"

        /**
         * Builds the guide footer: a blank line, then a prompt line with the given command wrapped
         * in double quotes.
         */
        private fun getDefaultSuffix(defaultCommand: String): String {
            return "\n\n"+"더 많은 정보는.."+"\n\""+defaultCommand+"\""+"를 외쳐주세요"
        }

        /**
         * The context is ignored, so the result comes only from SharedHelper and can differ from
         * DEFAULT_COMMAND.
         */
        fun CHAT_COMMAND_GET(context: Context): String{
            return SharedHelper.getDefaultCommand()
        }

        const val CHAT_COMMAND_GUIDE = "아래와 같이 적어보세요!\n" +
                "\n"+"카톡분석 날씨"+
                "\n"+"카톡분석 몇시야"+
                "\n"+"카톡분석 점심"+
                "\n"+"카톡분석 메뉴추천"+
                "\n"+"카톡분석 음식종류"+
                "\n"+"카톡분석 맛집"+
                "\n"+"카톡분석 가위바위보"+
                "\n"+"카톡분석 이름궁합"+
                "\n"+"카톡분석 전화번호궁합"+
                "\n"+"카톡분석 코인"+"\n"

        const val CHAT_ROCKPAPERSCISSER_GUIDE: String  = "[카톡분석 가위바위보 게임]\n" +
                "\n"+ "예시) 카톡분석 가위바위보 가위"+
                "\n"+
                "\n"+"카톡분석 가위바위보 (가위, 바위 ,보 중 하나)"
        const val CHAT_WEATHER_COMMAND_GUIDE = "날씨는 이렇게 물어보세요.\n" +
                "\n\"" + "예시) 카톡분석 날씨 서울" + "\"" +
                "\n" +
                "\n위치 리스트" +
                "\n서울,부산,춘천,강릉,인천,수원,청주,홍성,대전,안동,포항,울산,대구,전주,목포,광주,여수,창원,울산,제주"
        const val CHAT_NAME_GUNGHAP_GUIDE = "[카톡분석 이름궁합]\n" +
                "\n"+ "예시) 카톡분석 이름궁합 김만능,박만능"+
                "\n"+
                "\n"+"카톡분석 이름궁합 사람이름1,사람이름2"
        const val CHAT_PHONE_GUNGHAP_GUIDE = "[카톡분석 전화번호궁합]\n" +
                "\n"+ "예시) 카톡분석 전화번호궁합 12345678,87654321"+
                "\n"+
                "\n"+"카톡분석 전화번호궁합 전화번호1,전화번호2"+
                "\n"+
                "\n"+"010, 02 등은 제거해주세요.\n"
        const val CHAT_CRYPTO_GUIDE_COMMAND = "카톡분석 코인,[코인이름]\n을 외쳐주세요!\n" +
                "\n"+ "예시) 카톡분석 코인,비트코인"
        const val CHAT_LUNCH_RECOMMEND_GUIDE_COMMAND = "[카톡분석 점심추천]\n\n" +
                "예시) 카톡분석 점심,위치\n\n카톡분석 점심,서울역"

        // Returns the usage guide for a bare command, or "" if the command has no guide
        fun getSimpleCommand(context: Context, command: String): String {
            // The stored command is read once, so the comparison and every footer use the same
            // value.
            val defaultCommand = CHAT_COMMAND_GET(context)
            // Matching is exact string equality. A message with arguments, such as the weather
            // command followed by a city, or with an extra space, falls through to "". The default
            // command is checked first, so if it equals another command, the general guide wins.
            if(command == defaultCommand) {
                // Only this branch ends with the package name instead of getDefaultSuffix.
                return CHAT_COMMAND_GUIDE +
                        "\n"+"더 많은 정보는..\n"+ context.packageName
            }else if(command == CHAT_ROCKPAPERSCISSER_COMMAND) {
                return CHAT_ROCKPAPERSCISSER_GUIDE + getDefaultSuffix(defaultCommand)
            }else if(command == CHAT_WEATHER_COMMAND) {
                return CHAT_WEATHER_COMMAND_GUIDE + getDefaultSuffix(defaultCommand)
            }else if(command == CHAT_NAME_GUNGHAP_COMMAND) {
                return CHAT_NAME_GUNGHAP_GUIDE + getDefaultSuffix(defaultCommand)
            }else if(command == CHAT_PHONE_GUNGHAP_COMMAND) {
                return CHAT_PHONE_GUNGHAP_GUIDE + getDefaultSuffix(defaultCommand)
            }else if(command == CHAT_CRYPTO_COMMAND) {
                // CHAT_CRYPTO_PRICE_COMMAND has the same value, so it also lands here.
                return CHAT_CRYPTO_GUIDE_COMMAND + getDefaultSuffix(defaultCommand)
            }else if(command == CHAT_LUNCH_RECOMMEND_COMMAND) {
                return CHAT_LUNCH_RECOMMEND_GUIDE_COMMAND + getDefaultSuffix(defaultCommand)
            }else {
                return ""
            }
        }

        /**
         * Commands without a branch in getSimpleCommand, such as the time and food-recommend ones,
         * always get "". The COMMAND2 variants accept a spaced spelling of the same command.
         */
        const val CHAT_TIME_COMMAND: String = "카톡분석 몇시야"
        const val CHAT_WEATHER_COMMAND: String = "카톡분석 날씨"
        const val CHAT_FOOD_RECOMMEND_COMMAND: String = "카톡분석 메뉴추천"
        const val CHAT_FOOD_RECOMMEND_COMMAND2: String = "카톡분석 메뉴 추천"
        const val CHAT_LUNCH_RECOMMEND_COMMAND: String = "카톡분석 점심"
        const val CHAT_FOOD_KIND_COMMAND: String = "카톡분석 음식종류"
        const val CHAT_FOOD_KIND_COMMAND2: String = "카톡분석 음식 종류"
        const val CHAT_FOOD_FASTFOOD_COMMAND: String = "카톡분석 패스트푸드 추천"
        const val CHAT_ROCKPAPERSCISSER_COMMAND: String = "카톡분석 가위바위보"
        const val CHAT_NAME_GUNGHAP_COMMAND: String = "카톡분석 이름궁합"
        const val CHAT_PHONE_GUNGHAP_COMMAND: String = "카톡분석 전화번호궁합"
        const val CHAT_CRYPTO_COMMAND: String = "카톡분석 코인"
        const val CHAT_CRYPTO_PRICE_COMMAND: String = "카톡분석 코인"
        const val CHAT_FOOD_CHINESE_COMMAND: String = "카톡분석 중식 추천"
        const val CHAT_FOOD_OUTER_COMMAND: String = "카톡분석 해외 추천"
        const val CHAT_FOOD_INNER_COMMAND: String = "카톡분석 국내 추천"
        const val CHAT_FOOD_MEAT_COMMAND: String = "카톡분석 고기 추천"
        const val CHAT_FOOD_FIND_COMMAND: String = "카톡분석 맛집"
    }
}
