package me.hello.chatbot.extensions

import org.junit.Assert.assertEquals
import org.junit.Test

class FormattingTest {
    @Test
    fun regionCodesAndAmountsReadAsShown() {
        assertEquals("서울특별시 강남구", "11680".changeCodeToAddr())
        assertEquals("기타", "99999".changeCodeToAddr())
        assertEquals("1억 2,345", "12345".changeUnit())
        assertEquals("10억", "100000".changeUnit())
        assertEquals("-3", "-3".changeUnit())
        assertEquals("1,234,567", withComma(1234567L))
        assertEquals("0", withComma(null))
    }
}
