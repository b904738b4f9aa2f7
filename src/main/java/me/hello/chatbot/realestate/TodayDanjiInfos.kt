/*
 * Named list type holding TodayDanjiItem entries with all ArrayList behavior.
 */
package me.hello.chatbot.realestate

import java.util.ArrayList

class TodayDanjiInfos : ArrayList<TodayDanjiItem>()
