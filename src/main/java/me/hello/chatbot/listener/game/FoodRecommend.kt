/*
 * Builds chat reply strings that suggest foods from fixed category lists. Most functions shuffle a
 * list, take a random contiguous window, number its items and pick one from its first few entries.
 * getRandomLunchFood also looks up places for the chosen dish and address through getFoodInfo,
 * then hands those triples to getFoodList to format. The shuffles in getRandomLunchFood and
 * getFoodKind reorder the shared top-level lists in place, so the order carries over between
 * calls.
 */
package me.hello.chatbot.listener.game

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import me.hello.chatbot.listener.getFoodInfo

/**
 * getRandomKindFood matches these labels by substring, and "국내" falls through to its default
 * branch.
 */
val foodKindOfList = arrayListOf("국내","분식","해외","중식","패스트푸드","고기")
val koreanFoodList = arrayListOf("설렁탕","냉면","닭도리탕","김치찌개","된장찌개","부대찌개","불고기백반","낙지","구내식당","닭갈비","닭도리탕","육개장","죽","순대국밥","찜닭","도시락","수제비","떡국","간장게장","쭈꾸미","아구찜","국시","갈비찜","갈비탕","만두전골","고등어","콩국수","평양냉면","비빔밥","만두국","제육덮밥","삼계탕","추어탕","닭갈비")
val schoolFoodList = arrayListOf("떡볶이","순대","보쌈","오뎅","빵","만두","김밥","핫도그","우동","빙수","치밥")
val overseasFoodList = arrayListOf("오므라이스","쌀국수","비빔국수","잔치국수","돈까스","초밥","커리","VIPS","아웃백","스테이크","왕족발","화덕족발","보쌈","돈부리","라멘","덮밥","샤브샤브","마라탕","닭발","규동","인도커리","칼국수","육회비빔밥","갈비찜","나베","파스타","피자","스테이크","대게","초밥","조개")
val chineseFoodList = arrayListOf("탕수육","칠리새우","짜장면","짬뽕","유린기","깐풍기","오므라이스")
val fastFoodList = arrayListOf("햄버거","피자","만두","치킨","수제버거","샌드위치")
val meatFoodList = arrayListOf("삼겹살","갈비","갈매기살","항정살","목살","등심","안심","곱창","대창","등갈비")
/**
 * This list is written out separately from the category lists, and repeated entries such as "닭갈비"
 * or "피자" are more likely to be drawn.
 */
val lunchList = arrayListOf("설렁탕","냉면","닭도리탕","김치찌개","된장찌개","부대찌개","불고기백반","구내식당","닭갈비","닭도리탕","육개장","순대국밥","찜닭","도시락","수제비","떡국","쭈꾸미","국시","갈비찜","갈비탕","만두전골","고등어","콩국수","평양냉면","비빔밥","만두국","제육덮밥","삼계탕","닭갈비"
                        ,"떡볶이","순대","보쌈","오뎅","빵","만두","김밥","우동","치밥",
                        "오므라이스","쌀국수","비빔국수","잔치국수","돈까스","초밥","커리","VIPS","아웃백","스테이크","왕족발","화덕족발","보쌈","돈부리","라멘","덮밥","샤브샤브","마라탕","규동","인도커리","칼국수","육회비빔밥","갈비찜","파스타","피자","초밥",
                            "탕수육","짜장면","짬뽕","오므라이스",
                        "햄버거","피자","만두","치킨","수제버거","샌드위치",
                        "삼겹살","갈비")

@Throws(IOException::class)
fun getRandomLunchFood(addr: String):String{
    // This reorders the shared list itself, not a copy.
    lunchList.shuffle()
    // The start is capped at size - 6, so the five-item window ends inside the list; for example,
    // with 80 items the start is 0..74.
    val _range = (0..(lunchList.size - 6)).random()
    val _list = lunchList.subList(_range,_range + 5)
    var _reply = ""
    for((_index,_food) in _list.withIndex()){
        if(_index < 9){
            _reply += "${(_index + 1)}.${_food} "
        }
    }
    // The window holds five items, so the pick comes from its first four.
    val _foodName = _list.subList(0,if (_list.size <= 4) _list.size else 4).random()

    _reply += "\n오늘은 [${_foodName}] 어때요?\n\n"

    // The lookup query is the dish name and the address joined by a space.
    val _foodInfo = getFoodInfo("$_foodName ${addr}")

    // With no lookup results, the reply is empty and the numbered list is dropped.
    if(_foodInfo.isEmpty()) return ""

    return _reply + getFoodList(_foodInfo,addr,5)
}
/**
 * All six lists are copied into a new list on each call, so shuffling here leaves the top-level
 * lists unchanged.
 */
fun getRandomFood(): String{
    var _foodList = arrayListOf<String>()

    _foodList.addAll(koreanFoodList)
    _foodList.addAll(schoolFoodList)
    _foodList.addAll(overseasFoodList)
    _foodList.addAll(chineseFoodList)
    _foodList.addAll(fastFoodList)
    _foodList.addAll(meatFoodList)

    _foodList.shuffle()

    // The start is capped at size - 10, so the nine-item window stays within bounds.
    val _range = (0..(_foodList.size - 10)).random()
    val _list = _foodList.subList(_range,_range + 9)

    var _reply = ""
    for((_index,_food) in _list.withIndex()){
        if(_index < 9){
            _reply += "${(_index + 1)}.${_food} "
        }
    }
    val _foodName = _list.subList(0,if (_list.size <= 4) _list.size else 4).random()

    _reply += "몇개 추천해볼게요~!\n오늘은 [${_foodName}] 어때요?\n\n"
    _reply += "\"만능톡 맛집 $_foodName,현재위치\" 를 말해보세요!"

    _reply += "\n\n예시)\n"

    _reply += "만능톡 맛집 $_foodName,서울역"

    return _reply
}

@Throws(UnsupportedEncodingException::class)
fun getFoodList(foodList: List<Triple<String, String, String>>,place: String,size: Int = 9): String{
    if(foodList.isEmpty()) return ""
    val foodNames = foodList.map { it.first }

    var _reply = "[추천 리스트]\n"

    for((_index,_food) in foodNames.withIndex()){
        if(_index < size){
            _reply += "${(_index + 1)}.${_food} "
        }
    }

    // The random pick comes from the whole list, so it can be an entry beyond the numbered ones.
    val (select_name,encterm,title) = foodList.random()

    // UTF-8 URL encoding lets Hangul and spaces go into a query string.
    val _gkey = URLEncoder.encode(encterm, "UTF-8")
    val _nkey = URLEncoder.encode(select_name,"UTF-8")
    val _loc = URLEncoder.encode(place,"UTF-8")

    _reply += "\n\n오늘은 [${select_name}] 어때요?\n\n"
    _reply += "카카오) $title\n"
    _reply += "네이버) m.search.naver.com/search.naver?query=$_nkey"

    return _reply
}

fun getFoodKind(): String{

    // Shuffling in place changes the shared label order for later calls.
    foodKindOfList.shuffle()

    var _reply = ""
    for((_index,_kind) in foodKindOfList.withIndex()){
        _reply += "${(_index + 1)}.${_kind}\n"
    }

    val _foodName = foodKindOfList.subList(0,if (foodKindOfList.size <= 4) foodKindOfList.size else 4).random()

    _reply += "추천해볼게요~!\n오늘은 [${_foodName}] 어때요?\n\n"
    _reply += "\"만능톡 국내 추천\" 을 말해보세요!"

    _reply += "\n\n예시)\n"
    _reply += "만능톡 국내 추천"

    return _reply
}

fun getRandomKindFood(text: String): String{
    var _foodList = arrayListOf<String>()
    // The first matching label wins, so text that contains both "해외" and "고기" gets the overseas
    // list.
    when{
        text.contains("분식") -> {
            _foodList.addAll(schoolFoodList)
        }
        text.contains("해외") -> {
            _foodList.addAll(overseasFoodList)
        }
        text.contains("중식") -> {
            _foodList.addAll(chineseFoodList)
        }
        text.contains("패스트푸드") -> {
            _foodList.addAll(fastFoodList)
        }
        text.contains("고기") -> {
            _foodList.addAll(meatFoodList)
        }
        else -> {
            _foodList.addAll(koreanFoodList)
        }
    }
    _foodList.shuffle()
    // For example, chineseFoodList has 7 items, so the start is 0..2 and the four-item window
    // fits.
    val _range = (0..(_foodList.size - 5)).random()
    val _list = _foodList.subList(_range,_range + 4)

    var _reply = ""
    for((_index,_food) in _list.withIndex()){
        _reply += "${(_index + 1)}.${_food}\n"
    }
    val _foodName = _list.random()
    _reply += "\n오늘은 [${_foodName}] 어때요?\n\n"
    _reply += "\"만능톡 맛집 $_foodName,현재위치\" 를 말해보세요!"

    _reply += "\n\n예시)\n"

    _reply += "만능톡 맛집 $_foodName,서울역"

    return _reply
}


/**
 * Returns fixed usage text with a sample dish and location.
 */
fun getFoodFindGuide(): String{
    var _reply = ""
    _reply += "\"만능톡 맛집 떡볶이,현재위치\" 를 말해보세요!"

    _reply += "\n\n예시)\n"

    _reply += "만능톡 맛집 떡볶이,서울역"


    return _reply
}
