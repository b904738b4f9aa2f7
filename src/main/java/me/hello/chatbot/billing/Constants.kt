/*
 * Holds the chat trigger phrases the bot answers to, the guide texts shown for them, subscription
 * product ids and Play Store URLs, all as members of a companion object. getSimpleCommand reads
 * the user's stored default command through CHAT_COMMAND_GET. It compares an incoming message
 * against that command and the fixed command strings, and returns the matching guide. Guides are
 * built by concatenating the command constants, so editing a command string also changes the
 * guides that quote it.
 */
package me.hello.chatbot.billing

import android.content.Context
import me.hello.chatbot.listener.getStoreLink
import me.hello.chatbot.util.SharedHelper

class Constants {
    companion object {
        const val DEFAULT_COMMAND = "만능톡 심심해"
        /**
         * Const strings may reference constants declared further down when named through Constants,
         * because they are resolved at compile time.
         */
        const val CHAT_COMMAND_GUIDE:String = "아래와 같이 적어보세요!\n" +
            "\n" +
            "${Constants.CHAT_WEATHER_COMMAND}\n" +
            "${Constants.CHAT_TIME_COMMAND}\n" +
            "${Constants.CHAT_ROCKPAPERSCISSER_COMMAND}\n" +
            "${Constants.CHAT_NAME_GUNGHAP_COMMAND}\n" +
            "${Constants.CHAT_PHONE_GUNGHAP_COMMAND}\n" +
            "${Constants.CHAT_CHATGPT_COMMAND}\n"
        /**
         * The guide quotes CHAT_WEATHER_COMMAND as an example and then lists, separated by commas,
         * the city names the user may ask about.
         */
        const val CHAT_WEATHER_COMMAND_GUIDE = "날씨는 이렇게 물어보세요.\n\n\"예시) ${Constants.CHAT_WEATHER_COMMAND} 서울\"" +
                "\n" +
                "\n" +
                "위치 리스트\n" +
                "서울,부산,춘천,강릉,인천,수원,청주,홍성,대전,안동,포항,울산,대구,전주,목포,광주,여수,창원,울산,제주"

        const val CHAT_WEATHER_COMMAND = "만능톡 날씨"
        const val CHAT_TIME_COMMAND = "만능톡 몇시야" //현재 시간
        const val CHAT_ROCKPAPERSCISSER_COMMAND = "만능톡 가위바위보"
        const val CHAT_ROCKPAPERSCISSER_GUIDE:String = "[만능톡 가위바위보 게임]\n" +
            "\n" +
            "예시) 만능톡 가위바위보 가위\n" +
            "\n" +
            "만능톡 가위바위보 (가위, 바위 ,보 중 하나)"

        const val CHAT_NAME_GUNGHAP_COMMAND = "만능톡 이름궁합"
        const val CHAT_NAME_GUNGHAP_GUIDE:String = "[만능톡 이름궁합]\n" +
            "\n" +
            "예시) 만능톡 이름궁합 김만능,박만능\n" +
            "\n" +
            "만능톡 이름궁합 사람이름1,사람이름2"

        const val CHAT_PHONE_GUNGHAP_COMMAND = "만능톡 전화번호궁합"
        const val CHAT_PHONE_GUNGHAP_GUIDE:String = "[만능톡 전화번호궁합]\n" +
            "\n" +
            "예시) 만능톡 전화번호궁합 12345678,87654321\n" +
            "\n" +
            "만능톡 전화번호궁합 전화번호1,전화번호2\n" +
            "\n" +
            "010, 02 등은 제거해주세요.\n"

        /**
         * Subscription product ids for the yearly (PREMIUM) and monthly (BASIC) ad-free plans,
         * referred to by these string values.
         */
        const val PREMIUM_SKU = "yearly_adfree"
        const val BASIC_SKU = "monthly_adfree"

        const val CHAT_CHATGPT_COMMAND = "만능톡 CHATGPT"
        const val CHAT_CHATGPT_GUIDE:String = "[만능톡 ChatGPT]\n" +
            "\n" +
            "예시) 만능톡 CHATGPT,안녕?\n" +
            "\n" +
            "만능톡 CHATGPT,하고싶은 말"

        /**
         * Several food commands come in pairs, one with and one without a space, so that both
         * spellings can be matched.
         */
        const val CHAT_FOOD_RECOMMEND_COMMAND = "만능톡 메뉴추천"
        const val CHAT_FOOD_RECOMMEND_COMMAND2 = "만능톡 메뉴 추천"
        const val CHAT_FOOD_OUTER_COMMAND = "만능톡 해외 추천"
        const val CHAT_FOOD_INNER_COMMAND = "만능톡 국내 추천"
        const val CHAT_FOOD_KIND_COMMAND = "만능톡 음식종류"
        const val CHAT_FOOD_KIND_COMMAND2 = "만능톡 음식 종류"
        const val CHAT_FOOD_CHINESE_COMMAND = "만능톡 중식 추천"
        const val CHAT_FOOD_MEAT_COMMAND = "만능톡 고기 추천"
        const val CHAT_FOOD_FASTFOOD_COMMAND = "만능톡 패스트푸드 추천"
        const val CHAT_FOOD_SCHOOL_COMMAND = "만능톡 분식 추천"
        const val CHAT_FOOD_FIND_COMMAND = "만능톡 맛집"

        const val CHAT_REALESTATE_COMMAND = "만능톡 오늘의실거래"
        const val CHAT_REALESTATE_COMMAND_TOTAL = "만능톡 오늘의실거래 전체"
        const val CHAT_REALESTATE_COMMAND_SIDO_LIST = "만능톡 오늘의실거래 지역 리스트"
        const val CHAT_REALESTATE_COMMAND_SIGUNGU_LIST = "만능톡 오늘의실거래 서울특별시 리스트"
        const val CHAT_REALESTATE_COMMAND_GUIDE = "[만능톡 오늘의실거래 봇]\n\n예시) 만능톡 오늘의실거래 강남구\n\n“만능톡 오늘의실거래 지역”을 적어보세요!\n지역은 시 또는 구 단위로 적어주세요.\n\n"

        const val CHAT_CRYPTO_COMMAND = "만능톡 코인"
        const val CHAT_CRYPTO_GUIDE_COMMAND:String = "${Constants.CHAT_CRYPTO_COMMAND},[코인이름]\n을 외쳐주세요!\n\n예시) ${Constants.CHAT_CRYPTO_COMMAND},비트코인"
        /**
         * Has the same text as CHAT_CRYPTO_COMMAND, so an equality check against either one
         * matches the same input.
         */
        const val CHAT_CRYPTO_PRICE_COMMAND = "만능톡 코인"

        const val CHAT_LUNCH_RECOMMEND_COMMAND = "만능톡 점심"
        const val CHAT_LUNCH_RECOMMEND_GUIDE_COMMAND = "[만능톡 점심추천]\n\n예시) 만능톡 점심,위치\n\n만능톡 점심,서울역"

        const val PLAY_STORE_SUBSCRIPTION_URL =
            "https://play.google.com/store/account/subscriptions"
        /**
         * A format string whose first %s takes the sku and whose second %s takes the package name,
         * in that order.
         */
        const val PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL =
            "https://play.google.com/store/account/subscriptions?sku=%s&package=%s"

        @Volatile
        var USE_FAKE_SERVER = false

        /**
         * Uses exact string equality, and the default command is checked first, so if the stored
         * default equals a fixed command, the full menu wins. For example, "만능톡 날씨" gives
         * CHAT_WEATHER_COMMAND_GUIDE plus the suffix, while unmatched input returns an empty
         * string rather than null.
         */
        fun getSimpleCommand(context: Context, command: String): String? {
            val defaultCommand = Constants.CHAT_COMMAND_GET(context)
            if (command == defaultCommand) {
                // trimMargin removes each line's leading whitespace up to and including '|', then
                // the store link from getStoreLink is appended on a new line.
                return """아래와 같이 적어보세요!
                            |
                            |${CHAT_WEATHER_COMMAND}
                            |${CHAT_TIME_COMMAND}
                            |${CHAT_ROCKPAPERSCISSER_COMMAND}
                            |${CHAT_NAME_GUNGHAP_COMMAND}
                            |${CHAT_PHONE_GUNGHAP_COMMAND}
                            |${CHAT_CHATGPT_COMMAND}
                            |
                            |더 많은 정보는..""".trimMargin() + "\n" + getStoreLink(context)
            }else if(command == CHAT_CHATGPT_COMMAND){
                return CHAT_CHATGPT_GUIDE + getDefaultSuffix(defaultCommand);

            } else if(command == CHAT_WEATHER_COMMAND){
                return CHAT_WEATHER_COMMAND_GUIDE + getDefaultSuffix(defaultCommand);

            } else if(command == CHAT_ROCKPAPERSCISSER_COMMAND){
                return CHAT_ROCKPAPERSCISSER_GUIDE + getDefaultSuffix(defaultCommand);

            } else if(command == CHAT_NAME_GUNGHAP_COMMAND){
                return CHAT_NAME_GUNGHAP_GUIDE + getDefaultSuffix(defaultCommand);
            } else if(command == CHAT_PHONE_GUNGHAP_COMMAND){
                return CHAT_PHONE_GUNGHAP_GUIDE + getDefaultSuffix(defaultCommand);
            }


            return ""
        }
        /**
         * Quotes the default command at the end of a guide, and a null command is rendered as the
         * text "null" by the string template.
         */
        private fun getDefaultSuffix(defaultCommand: String?): String {
            return "\n\n더 많은 정보는..\n\"${defaultCommand}\"를 외쳐주세요"
        }

        /**
         * Reads SharedHelper on every call instead of caching, so a newly saved default command
         * takes effect on the next message.
         */
        fun CHAT_COMMAND_GET(context: Context): String? {

            return SharedHelper.getDefaultCommand()
        }
    }


}
