/*
 * Holds one page of news items with start, display and total counters and a build-date string.
 */
package me.hello.chatbot.realestate

data class NewsData(
    val display: Int,
    val items: List<NewsItem>,
    val lastBuildDate: String,
    val start: Int,
    val total: Int
) {
    override fun toString(): String {
        return "NewsData(display=$display, items=$items, lastBuildDate=$lastBuildDate, start=$start, total=$total)"
    }
}
