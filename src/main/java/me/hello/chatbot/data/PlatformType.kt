/*
 * Maps each supported messaging app to a numeric code stored with commands, to its package name,
 * and to label, icon and color resources. getPlatformType turns a stored code into a constant, and
 * hasPlatform checks a package name against the six package names.
 */
package me.hello.chatbot.data

import me.hello.chatbot.R

enum class PlatformType(val typeCode: Int, val platformName: String) {
    WHATS(0, "com.whatsapp"),
    LINE(1, "jp.naver.line.android"),
    FACE(2, "com.facebook.orca"),
    KATOK(3, "com.kakao.talk"),
    TELE(4, "org.telegram.messenger"),
    INSTA(5, "com.instagram.android");

    /**
     * These getters return resource ids, not strings, drawables or colors; callers resolve them
     * with a Context.
     */
    val platformLabel:Int
        get(){
            return when(this) {
                WHATS -> R.string.whats
                LINE -> R.string.line
                FACE -> R.string.fame
                KATOK -> R.string.katok
                TELE -> R.string.tele
                INSTA -> R.string.tele
            }
        }

    val platformImage:Int
        get(){
            return when(this) {
                WHATS -> R.drawable.ic_whatsapp
                LINE -> R.drawable.ic_line
                FACE -> R.drawable.ic_facebook
                KATOK -> R.drawable.ic_katalk
                TELE -> R.drawable.ic_telegram
                INSTA -> R.drawable.ic_telegram
            }
        }

    val platformColor:Int
        get(){
            return when(this) {
                WHATS -> R.color.whatapp
                LINE -> R.color.line
                FACE -> R.color.facebook
                KATOK -> R.color.katalk
                TELE -> R.color.telegram
                INSTA -> R.color.telegram
            }
        }

    companion object {
        /**
         * Unknown codes fall back to KATOK, so getPlatformType(9) returns the constant with code 3
         * and a lookup never fails.
         */
        fun getPlatformType(code: Int): PlatformType {
            return when (code) {
                0 -> WHATS
                1 -> LINE
                2 -> FACE
                3 -> KATOK
                4 -> TELE
                5 -> INSTA
                else -> KATOK
            }
        }

        /**
         * Exact, case-sensitive match against each constant's package name; a name with a suffix
         * or different casing returns false.
         */
        fun hasPlatform(packageName:String) : Boolean {
            return  (packageName == WHATS.platformName) ||
                    (packageName == LINE.platformName)  ||
                    (packageName == FACE.platformName)  ||
                    (packageName == KATOK.platformName) ||
                    (packageName == TELE.platformName)  ||
                    (packageName == INSTA.platformName)
        }
    }
}
