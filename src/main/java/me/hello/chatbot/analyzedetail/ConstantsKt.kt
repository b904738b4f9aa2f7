@file:JvmName("ConstantsKt")

package me.hello.chatbot.analyzedetail

/**
 * JvmName makes Java callers see these under ConstantsKt.
 */
const val DAYOFWEEK: String = "dayofweek_type"

const val USER: String = "user_type"

const val ALL_USER: String = "전체유저"

const val KEYWORD: String = "keyword_type"

const val TIMELINE: String = "timeline_type"

const val FIRST_TALK: String = "firsttalk_type"
