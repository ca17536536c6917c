/*
 * Extension helpers that treat reviewIdList as an ordered list of review ids: they append or
 * replace ids without duplicates, remove one id, and read windows from the head, the tail or
 * around a given id. Each writer copies the list, edits the copy and assigns it back once.
 */
package com.tencent.calvaza.kvDomain.generate

/**
 * Moves an id that is already present to the end instead of adding a second copy, and returns the
 * input size, not the number of new ids. Example: a,b,c plus b,d gives a,c,b,d and returns 2.
 */
fun KVStoryFeedList.append(ls: List<String>): Int{
    val mutableList = reviewIdList.toMutableList()
    ls.forEachIndexed{ index, she ->
        if(mutableList.contains(she)){
            mutableList.remove(she)
        }
        mutableList.add(she)
    }
    reviewIdList = mutableList
    return ls.size
}

fun KVStoryFeedList.deleteReviewId(reviewId: String){
    val mutableList = reviewIdList.toMutableList()
    mutableList.remove(reviewId)
    reviewIdList = mutableList
}

/**
 * Returns null, not an empty list, when there are no ids; a count above the size is clamped, so 3
 * ids with count 5 give all 3, as a subList view of the list read here.
 */
fun KVStoryFeedList.getHeadReviewList(count: Int): List<String>?{
    val nowList = reviewIdList
    if(nowList.isEmpty()){
        return null
    }
    val maxSize = reviewIdList.size
    var realCount = count
    if(realCount > maxSize){
        realCount = maxSize
    }
    return nowList.subList(0, realCount)
}

/**
 * Clamps the same way but from the end: ids 1 to 5 with count 2 give 4,5.
 */
fun KVStoryFeedList.getTailReviewList(count: Int): List<String>?{
    val nowList = reviewIdList
    if(nowList.isEmpty()){
        return null
    }
    val maxSize = reviewIdList.size
    var realCount = count
    if(realCount > maxSize){
        realCount = maxSize
    }
    return nowList.subList(nowList.size - realCount, nowList.size)
}

//up to count ids following reviewId; notOne starts at reviewId itself
//eg: ids 1,2,3,4,5, reviewId 2, count 2 gives 3,4; notOne true gives 2,3
fun KVStoryFeedList.getReviewListAfter(reviewId: String, count: Int, notOne: Boolean = false): List<String>?{
    val nowList = reviewIdList
    val index = nowList.indexOf(reviewId)
    if(index < 0){
        return null
    }
    val startIndex = if(notOne){
        index
    }else{
        index + 1
    }

    // Reached when reviewId is the last id and notOne is false, so nothing follows it.
    if(startIndex >= nowList.size){
        return null
    }
    val ls = mutableListOf<String>()
    (0 until count).forEach{
        if(startIndex + it < nowList.size){
            ls.add(nowList[startIndex + it])
        }else{
            // Only ends this lambda call; the remaining indices are still visited but add nothing.
            return@forEach
        }
    }
    return ls
}

//up to count ids preceding reviewId; notOne ends at reviewId itself
//eg: ids 1,2,3,4,5, reviewId 3, count 2 gives 1,2; notOne true gives 2,3
fun KVStoryFeedList.getReviewListBefore(reviewId: String, count: Int, notOne: Boolean = false): List<String>?{
    val nowList = reviewIdList
    // An absent id makes indexOf return -1, so endIndex is negative and the method returns null,
    // as it also does for the first id when notOne is false.
    val endIndex = nowList.indexOf(reviewId) - if(notOne){
        0
    }else{
        1
    }

    if(endIndex < 0){
        return null
    }
    var startIndex = endIndex - count + 1
    if(startIndex<=0){
        startIndex = 0
    }
    val ls = mutableListOf<String>()
    (startIndex..endIndex).forEach{
        ls.add(nowList[it])
    }
    return ls
}

/**
 * Keeps the first copy of each id in input order and returns the input size, counting duplicates:
 * a,b,a stores a,b and returns 3.
 */
fun KVStoryFeedList.set(list: List<String>): Int{
    val ls = mutableListOf<String>()
    val hashSet = hashSetOf<String>()
    list.forEach{
        if(hashSet.add(it)){
            ls.add(it)
        }
    }
    reviewIdList = ls
    return list.size
}
