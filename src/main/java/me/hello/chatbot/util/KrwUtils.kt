/*
 * Formats numeric strings as Korean won amounts by splitting the integer digits into an 억 group
 * (10^8), a 만 group (10^4) and a last four-digit group. Each group is printed with commas through
 * withComma and convertWonToComma. changeUnit labels each group and ends with 원. changeUnit2
 * scales its input by 10000 and prints bare groups. Both drop the sign before grouping and put it
 * back in front.
 */
package me.hello.chatbot.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale

/**
 * These are the digit counts where a 만 group first appears (10000 has 5 digits) and where an 억
 * group first appears (100000000 has 9).
 */
private const val MANWON_COUNT = 5
private const val UK_COUNT = 9

/**
 * Rounds this value to scale decimal places by using HALF_EVEN rounding mode.
 */
fun Double.round(scale: Int): Double {
    // BigDecimal(this) holds the exact binary value, so true ties go to the even digit:
    // 2.5.round(0) is 2.0, but 3.5.round(0) is 4.0.
    return BigDecimal(this).setScale(scale, RoundingMode.HALF_EVEN).toDouble()
}

/**
 * Any parse failure, such as stray characters or a value outside the Long range, yields 0 instead
 * of throwing.
 */
fun String.toSafeLong() = try {
    toLong()
} catch (e: Exception) {
    0L
}

fun String.changeUnit(): String {
    if (this.length == 0) return 0.toString() + "원"
    // toBigInteger truncates toward zero, so "-12345.9" becomes "-12345", which prints as "-1만
    // 2,345원".
    val number = BigDecimal(this).toBigInteger().toString()
    val minus = number.contains("-")
    val source = number.run {
                if (minus) {
                    replace("-", "")
                } else {
                    this
                }
            }
            .apply {
                if (length == 0)
                    return 0.toString() + "원"
            }
    val sign = if (minus) "-" else ""
    if (source.length >= UK_COUNT) {
        // For "123456789", "1" gives 1억, "2345" gives 2,345만 and "6789" gives 6,789, so the result
        // is "1억 2,345만 6,789원". Zero groups are left out.
        val uk = source.substring(0, (source.length - 8)).toSafeLong()
                .run { if (this == 0L) "" else "${withComma(this)}억 " }
        val man = source.substring((source.length - 8), (source.length - 4)).toSafeLong()
                .run { if (this == 0L) "" else "${withComma(this)}만 " }
        val won = source.substring((source.length - 4), source.length).toSafeLong()
                .run { if (this == 0L) "" else withComma(this) }
        // The trim removes the space left when later groups are zero, so "100000000" yields "1억원".
        return sign + (uk + man + won).trim { it <= ' ' } + "원"
    }
    if (source.length >= MANWON_COUNT) {
        val man = source.substring(0, (source.length - 4)).toSafeLong()
                .run { if (this == 0L) "" else "${withComma(this)}만 " }
        val won = source.substring((source.length - 4), source.length).toSafeLong()
                .run { if (this == 0L) "" else withComma(this) }
        return sign + (man + won).trim { it <= ' ' } + "원"
    }
    return sign + withComma(source.toSafeLong()) + "원"
}

fun String.changeUnit2(): String {
    // For "12345" this gives "123450000", which prints as "1억 2,345" with no 원.
    val source = "${this}0000"
    if (source.isEmpty()) return 0.toString() + "원"
    val number = BigDecimal(source).toBigInteger().toString()
    val minus = number.contains("-")
    val resstr = number.run {
                if (minus) {
                    replace("-", "")
                } else {
                    this
                }
            }
            .apply {
                if (length == 0)
                    return 0.toString() + "원"
            }
    val sign = if (minus) "-" else ""
    if (resstr.length >= UK_COUNT) {
        val uk = resstr.substring(0, (resstr.length - 8)).toSafeLong()
                .run { if (this == 0L) "" else "${withComma(this)}억 " }
        val man = resstr.substring((resstr.length - 8), (resstr.length - 4)).toSafeLong()
                .run { if (this != 0L) "${withComma(this)}" else "" }
        val won = resstr.substring((resstr.length - 4), resstr.length).toSafeLong()
                .run { if (this != 0L) withComma(this) else "" }
        return sign + (uk + man + won).trim { it <= ' ' }
    }
    if (resstr.length >= MANWON_COUNT) {
        val man = resstr.substring(0, (resstr.length - 4)).toSafeLong()
                .run { if (this != 0L) "${withComma(this)}" else "" }
        val won = resstr.substring((resstr.length - 4), resstr.length).toSafeLong()
                .run { if (this != 0L) withComma(this) else "" }
        return sign + (man + won).trim { it <= ' ' }
    }
    return sign + withComma(resstr.toSafeLong())
}

/**
 * The receiver is not used, and the Long is formatted without the 원 suffix.
 */
fun String.withComma(input: Long?) = convertWonToComma(input.toString(), false)

fun String.convertWonToComma(amount: String, useWonString: Boolean = false): String? {
    if (amount.isEmpty()) return null

    // Unparseable text formats as 0, and Locale.US groups digits by three with commas.
    val bigDecimal = try {
        BigDecimal(amount)
    } catch (nfe: NumberFormatException) {
        BigDecimal("0")
    }

    val decimalFormat = NumberFormat.getInstance(Locale.US)
    return decimalFormat.format(bigDecimal).run { if (useWonString) "${this}원" else this }
}
