/*
 * Holds one news entry: title, description, two link strings, and a pubDate that, unlike the rest,
 * can be reassigned.
 */
package me.hello.chatbot.realestate

data class NewsItem(
    val description: String,
    val link: String,
    val originallink: String,
    val title: String,
    var pubDate: String
) {
    override fun toString(): String {
        return "NewsItem(description=$description, link=$link, originallink=$originallink, title=$title, pubDate=$pubDate)"
    }
}
