/*
 * Turns a place name into a forecast URL and parses the XML returned for it into Entry objects.
 * hasRegion checks a name against a fixed list, getRegionCode maps it to a zone code, and
 * getWeatherUrl appends that code to a base URL. getWeatherData walks the whole stream and emits
 * one Entry for each closed <data> element.
 */
package me.hello.chatbot.util

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.io.InputStream

/**
 * Passed to require, where a null namespace is not checked.
 */
private val namespace = null

    /**
     * The base comes from SharedHelper under "weather_url", with the literal as the default.
     */
    fun getWeatherUrl(regionCode : String) : String {
        return "${SharedHelper.getServiceUrl("weather_url", "http://www.kma.go.kr")}/wid/queryDFSRSS.jsp?zone=${regionCode}"
    }

    /**
     * Matches by prefix, while getRegionCode matches anywhere, so a listed name only in the middle
     * of the input gives false here but still gets a code there.
     */
    fun hasRegion(region : String): Boolean {
        var result = false
        val arr = arrayListOf(
            "서울", "부산", "춘천", "강릉", "인천", "수원", "청주", "홍성", "안동",
            "대전", "포항", "울산", "대구", "목포", "전주", "광주", "여수", "창원", "울산", "제주")
        val len = arr.size
        for(i in 0 until len) {
            if(region.startsWith(arr[i]))
                return true
        }
        return result
    }

    fun getRegionCode(region : String) : String {
        // The first branch whose name the input contains wins, so input holding two listed names
        // gets the earlier branch's code.
        if(region.contains("서울")) return "1159068000";
        else if(region.contains("부산")) return "2611053000";
        else if(region.contains("춘천")) return "4211070500";
        else if(region.contains("강릉")) return "4215052000";
        else if(region.contains("인천")) return "2811058500";
        else if(region.contains("수원")) return "4111356000";
        else if(region.contains("청주")) return "4311374100";
        else if(region.contains("홍성")) return "4480025600";
        else if(region.contains("대전")) return "3020054000";
        else if(region.contains("안동")) return "4717062000";
        else if(region.contains("포항")) return "4711155000";
        else if(region.contains("울산")) return "3111058500";
        else if(region.contains("대구")) return "2714059000";
        else if(region.contains("목포")) return "4611055400";
        else if(region.contains("전주")) return "4511357000";
        else if(region.contains("광주")) return "2917060200";
        else if(region.contains("여수")) return "4613057000";
        else if(region.contains("창원")) return "4812552000";
        else if(region.contains("울산")) return "3111058500";
        else if(region.contains("제주")) return "5011059000";
        else return "";
    }

    fun getWeatherData(inputStream : InputStream) : List<Entry> {
        var parser : XmlPullParser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)

        // A null encoding lets the parser detect it from the stream.
        parser.setInput(inputStream, null)
        // Moves to the root start tag before the event loop starts.
        parser.nextTag()
        return readData(parser)
    }

    // Collects the latest field values and adds one Entry at every closing <data> tag.
    private fun readData(parser: XmlPullParser): List<Entry> {
        var entries = mutableListOf<Entry>()
        // These values live across <data> elements, so a field missing from one element keeps the
        // previous element's value.
        var reh : String? = null
        var tmn : String? = null
        var tmx : String? = null
        var wfKor : String? = null

        var temp : String? = null
        var hour : String? = null
        var category : String? = null
        var pubDate : String? = null

        var eventType = parser.getEventType()
        while(eventType != XmlPullParser.END_DOCUMENT) {
            when(eventType) {
                XmlPullParser.START_TAG -> {
                    when (parser.getName()) {
                        "reh" -> reh = readData(parser, "reh")
                        "tmn" -> tmn = readData(parser, "tmn")
                        "tmx" -> tmx = readData(parser, "tmx")
                        "wfKor" -> wfKor = readData(parser, "wfKor")

                        "temp" -> temp = readData(parser, "temp")
                        "hour" -> hour = readData(parser, "hour")
                        "category" -> category = readData(parser, "category")
                        "pubDate" -> pubDate = readData(parser, "pubDate")
                        else -> {}
                    }
                }
                XmlPullParser.END_TAG -> {
                    // The fields are already read, since each leaf read leaves the parser on that
                    // leaf's end tag.
                    if(parser.getName() == "data") {
                        entries.add(Entry(tmx, tmn, wfKor, reh, hour, pubDate, category, temp))
                    }
                }
            }
            eventType = parser.next()
        }
        return entries
    }

    private fun readData(parser : XmlPullParser, string : String) : String {
        // Throws XmlPullParserException unless the parser is on a start tag of this name, and
        // again unless it ends on the matching end tag.
        parser.require(XmlPullParser.START_TAG, namespace, string)
        val ret = readText(parser)
        parser.require(XmlPullParser.END_TAG, namespace, string)

        return ret
    }

    private fun readText(parser: XmlPullParser): String {
        var ret = ""
        // For an empty element, next() lands on the end tag and the initial value is returned.
        if(parser.next() == XmlPullParser.TEXT) {
            ret = parser.getText()
            // Moves from the text to the end tag that the caller's require checks.
            parser.nextTag()
        }
        return ret
    }

    private fun skip(parser: XmlPullParser) {
        if(parser.eventType != XmlPullParser.START_TAG) {
            throw IllegalStateException()
        }
        // Counts open tags: for <a><b/></a> starting on a, b's start gives 2, b's end gives 1, and
        // a's end gives 0, so the loop stops on a's end tag.
        var depth = 1
        while(depth != 0) {
            when(parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }
