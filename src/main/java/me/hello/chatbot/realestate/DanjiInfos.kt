/*
 * Declares a growable, mutable list type that holds DanjiItem entries.
 */
package me.hello.chatbot.realestate

class DanjiInfos : ArrayList<DanjiItem>()
