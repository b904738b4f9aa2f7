/*
 * Orders photo file names by plain String ordering through compareValues.
 */
package me.hello.chatbot.listener

class PhotoNameComparator : Comparator<String> {

    override fun compare(left: String, right: String) = compareValues(left, right)

}
