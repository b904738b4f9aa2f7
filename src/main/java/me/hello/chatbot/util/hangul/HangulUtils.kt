/*
 * Scores two inputs as a percentage by interleaving their characters into one sequence and turning
 * each character into a number. The list is then repeatedly replaced by the sums of adjacent
 * pairs, mod 10, until two digits remain. getPhonGungHabText reads each character as a digit,
 * while getNameGungHabText sums the map_strokes counts of the jamo that HangulParser.disassemble
 * returns for each syllable. Both functions return the rows of this triangle as text, each row
 * indented two spaces more than the one before, followed by the result line.
 */
package me.hello.chatbot.util.hangul

/**
 * Stroke count for each compatibility jamo key; getNameGungHabText counts any jamo missing from
 * this map as 0.
 */
val map_strokes = mapOf(
    " " to 0,
    "\u3131" to 2,
    "\u3132" to 4,
    "\u3133" to 4,
    "\u3134" to 2,
    "\u3135" to 5,
    "\u3136" to 5,
    "\u3137" to 3,
    "\u3138" to 6,
    "\u3139" to 5,
    "\u313A" to 7,
    "\u313B" to 9,
    "\u313C" to 9,
    "\u313D" to 7,
    "\u313E" to 9,
    "\u313F" to 9,
    "\u3140" to 8,
    "\u3141" to 4,
    "\u3142" to 4,
    "\u3143" to 8,
    "\u3144" to 6,
    "\u3145" to 2,
    "\u3146" to 4,
    "\u3147" to 1,
    "\u3148" to 3,
    "\u3149" to 6,
    "\u314A" to 4,
    "\u314B" to 3,
    "\u314C" to 4,
    "\u314D" to 4,
    "\u314E" to 3,
    "\u314F" to 2,
    "\u3150" to 3,
    "\u3151" to 3,
    "\u3152" to 4,
    "\u3153" to 2,
    "\u3154" to 3,
    "\u3155" to 3,
    "\u3156" to 4,
    "\u3157" to 2,
    "\u3158" to 4,
    "\u3159" to 5,
    "\u315A" to 3,
    "\u315B" to 3,
    "\u315C" to 2,
    "\u315D" to 4,
    "\u315E" to 5,
    "\u315F" to 3,
    "\u3160" to 3,
    "\u3161" to 1,
    "\u3162" to 2,
    "\u3163" to 1
)

/**
 * Every character of both inputs must be a decimal digit, because each one is passed through
 * toInt.
 */
fun getPhonGungHabText(firstNum: String, secondNum: String): String {

    // 2개의 번호 모두 더한 배열
    var numArray = ""
    firstNum.toCharArray().forEachIndexed { _, c ->
        numArray += c
    }
    // Inserts each second digit after the matching first digit, so "123" and "45" become "14253";
    // second digits past the end of firstNum are appended, so "12" and "345" become "13245".
    secondNum.toCharArray().forEachIndexed { index, c ->
        numArray = numArray.substring(0, minOf(2 * index + 1, numArray.length)) + c + numArray.substring(
            minOf(2 * index + 1, numArray.length),
            numArray.length
        )
    }
    // 더 하기 계산 배열과 계산 할 배열
    var textMsg: String = ""
    var calculateArray = mutableListOf<Int>()
    numArray.toCharArray().forEach {
        textMsg += "$it  "
        calculateArray.add(it.toString().toInt())
    }


    // 계산하기
    var stepNumber = 0
    // Each pass shortens the list by one: [1,4,2,5,3] becomes [5,6,7,8], then [1,3,5], then [4,8],
    // which gives the result 48.
    while (calculateArray.size > 2) {
        stepNumber++
        val pastArray = calculateArray.toList()
        calculateArray.clear()
        var calculateMsg: String = ""
        // Indents each row by two spaces per step, so its numbers sit between the pair they were
        // summed from.
        for (i in 1..stepNumber) {
            calculateMsg += "  "
        }
        (0..pastArray.size - 2).forEach {
            val currentNum: Int = (pastArray[it] + pastArray[it + 1]) % 10
            calculateMsg += "$currentNum  "

            calculateArray.add(currentNum)
        }
        textMsg += "\n $calculateMsg"
    }

    // A leading zero is dropped, so [0,7] reports 7 rather than 07.
    var msg: String = if (calculateArray[0] != 0) {
        "${calculateArray[0]}${calculateArray[1]}"
    } else {
        calculateArray[1].toString()
    }

    return textMsg.trim() + "\n\n두 번호의 궁합은  $msg% 입니다."
}

@Throws(HangulParserException::class)
fun getNameGungHabText(firstName: String, secondName: String): String {

    var hangulParser = HangulParser()
    var numArray = ""
    // The longer name is the base, so the insertion point 2*index+1 never passes the end of
    // numArray; when the lengths are equal, secondName is the base and its first character leads.
    if (firstName.length > secondName.length) {
        firstName.toCharArray().forEachIndexed { _, c ->
            numArray += c
        }
        secondName.toCharArray().forEachIndexed { index, c ->
            numArray = numArray.substring(0, 2 * index + 1) + c + numArray.substring(
                2 * index + 1,
                numArray.length
            )
        }
    } else {
        secondName.toCharArray().forEachIndexed { _, c ->
            numArray += c
        }
        firstName.toCharArray().forEachIndexed { index, c ->
            numArray = numArray.substring(0, 2 * index + 1) + c + numArray.substring(
                2 * index + 1,
                numArray.length
            )
        }

    }
    // 더 하기 계산 배열과 계산 할 배열
    var textMsg: String = "  "
    numArray.toCharArray().forEach {
        textMsg += "$it "
    }
    var calculateArray = mutableListOf<Int>()
    var strokeSumMsg = ""
    numArray.toCharArray().forEach {

        // Each syllable's stroke total is the sum over its jamo, so a syllable with no final
        // consonant simply has fewer terms.
        val disassembleResult = hangulParser.disassemble(it) // (초성, 중성, 종성)이 리턴됨

        val sum = disassembleResult.map {
            map_strokes[it] ?: 0 // default 0 입니다
        }.reduce { acc, strokes -> acc + strokes }
        strokeSumMsg += "$sum  "
        calculateArray.add(sum)
    }

    // Only reached with nothing to score when both names are empty; it returns an empty string
    // instead of a triangle.
    if (calculateArray.isEmpty()) {
        return ""
    }
    textMsg += "\n $strokeSumMsg"

    // 계산하기
    var stepNumber = 0
    while (calculateArray.size > 2) {
        stepNumber++
        val pastArray = calculateArray.toList()
        calculateArray.clear()
        var calculateMsg: String = ""
        for (i in 1..stepNumber) {
            calculateMsg += "  "
        }
        (0..pastArray.size - 2).forEach {
            val currentNum: Int = (pastArray[it] + pastArray[it + 1]) % 10
            calculateMsg += "$currentNum  "

            calculateArray.add(currentNum)
        }
        textMsg += "\n $calculateMsg"
    }

    var msg: String = if (calculateArray[0] != 0) {
        "${calculateArray[0]}${calculateArray[1]}"
    } else {
        calculateArray[1].toString()
    }

    return textMsg.trim() + "\n\n$firstName -> $secondName $msg% 궁합"
}
