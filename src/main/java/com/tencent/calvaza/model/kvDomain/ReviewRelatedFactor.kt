/*
 * Holds six string lists for one integer factor id in the "ReviewRelatedFactor" table. Each list
 * is read lazily from a stored JSON array with fastjson and cached once the parse returns a list.
 * Every setter stores its own mutable copy and flags the field. update gathers only flagged lists,
 * in declaration order, and maps each back to its key list by identity through getFiledName.
 * delete passes all six keys at once, flagged or not, and the class is open for subclassing.
 */
package com.tencent.calvaza.model.kvDomain

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch

open class ReviewRelatedFactor(factorId: Int) : KVDomain() {
    private val commonKeyList: List<Any> = listOf(factorId)

    override fun getCommonKeyList(): List<Any> {
        return commonKeyList
    }

    private var likes: List<String>? = null
    fun setLikes(likes: List<String>) {
        // Copying gives each field a distinct list object, so getFiledName can tell fields apart
        // even when their contents are equal. For example, setLikes(l) followed by setComments(l)
        // with the same l still maps to "likes" and "comments".
        this.likes = likes.toMutableList()
        getData("likes").set()
    }

    fun getLikes(): List<String> {
        if (null == likes) {
            // Reads the raw string stored under this field's key, parses it as a JSON array of
            // strings and caches the result. If the parse yields null, nothing is cached and the
            // next call reads storage again.
            likes = JSON.parseArray(
                    get(
                            generateKey(getData("likes").keyList)
                    ) ?: "", String::class.java
            )
        }

        // The fallback list is new on each call and never stored, so it is not one of the objects
        // getFiledName recognizes.
        return likes ?: mutableListOf()
    }

    private var likesForList: List<String>? = null
    fun setLikesForList(likesForList: List<String>) {
        this.likesForList = likesForList.toMutableList()
        getData("likesForList").set()
    }

    /**
     * Uses the same read, parse and cache steps as getLikes, against the likesForList key, and the
     * four getters below follow it for their own keys.
     */
    fun getLikesForList(): List<String> {
        if (null == likesForList) {
            likesForList = JSON.parseArray(
                    get(
                            generateKey(getData("likesForList").keyList)
                    ) ?: "", String::class.java
            )
        }

        return likesForList ?: mutableListOf()
    }

    private var repostBy: List<String>? = null
    fun setRepostBy(repostBy: List<String>) {
        this.repostBy = repostBy.toMutableList()
        getData("repostBy").set()
    }

    fun getRepostBy(): List<String> {
        if (null == repostBy) {
            repostBy = JSON.parseArray(
                    get(
                            generateKey(getData("repostBy").keyList)
                    ) ?: "", String::class.java
            )
        }

        return repostBy ?: mutableListOf()
    }

    private var repostByForList: List<String>? = null
    fun setRepostByForList(repostByForList: List<String>) {
        this.repostByForList = repostByForList.toMutableList()
        getData("repostByForList").set()
    }

    fun getRepostByForList(): List<String> {
        if (null == repostByForList) {
            repostByForList = JSON.parseArray(
                    get(
                            generateKey(getData("repostByForList").keyList)
                    ) ?: "", String::class.java
            )
        }

        return repostByForList ?: mutableListOf()
    }

    private var comments: List<String>? = null
    fun setComments(comments: List<String>) {
        this.comments = comments.toMutableList()
        getData("comments").set()
    }

    fun getComments(): List<String> {
        if (null == comments) {
            comments = JSON.parseArray(
                    get(
                            generateKey(getData("comments").keyList)
                    ) ?: "", String::class.java
            )
        }

        return comments ?: mutableListOf()
    }

    private var commentsForList: List<String>? = null
    fun setCommentsForList(commentsForList: List<String>) {
        this.commentsForList = commentsForList.toMutableList()
        getData("commentsForList").set()
    }

    fun getCommentsForList(): List<String> {
        if (null == commentsForList) {
            commentsForList = JSON.parseArray(
                    get(
                            generateKey(getData("commentsForList").keyList)
                    ) ?: "", String::class.java
            )
        }

        return commentsForList ?: mutableListOf()
    }

    /**
     * 根据对象是否设置自动生成写入对象
     */
    override fun update(batch: SimpleWriteBatch?): Boolean {
        // For a field flagged by its setter, the cache already holds that setter's copy, so the
        // getter returns that exact list without reading storage.
        val value: MutableList<Any> = mutableListOf<Any>()
        if (getData("likes").isSet()) {
            value.add(getLikes())
        }
        if (getData("likesForList").isSet()) {
            value.add(getLikesForList())
        }
        if (getData("repostBy").isSet()) {
            value.add(getRepostBy())
        }
        if (getData("repostByForList").isSet()) {
            value.add(getRepostByForList())
        }
        if (getData("comments").isSet()) {
            value.add(getComments())
        }
        if (getData("commentsForList").isSet()) {
            value.add(getCommentsForList())
        }
        // For each collected list, the lambda finds its field name by identity and returns that
        // field's key list. It returns an empty list when getDataList has no entry for the name.
        return update(value, batch) { _, t2 ->
            getDataList()[getFiledName(t2)]?.keyList
                    ?: mutableListOf()
        }
    }

    /**
     * 根据定义的字段自动生成删除的key
     */
    override fun delete(batch: SimpleWriteBatch?): Boolean {
        // All six keys are collected regardless of set state, so one delete call covers the whole
        // factor.
        val allKey = mutableListOf<String>()
        allKey.add(generateKey(getData("likes").keyList))
        allKey.add(generateKey(getData("likesForList").keyList))
        allKey.add(generateKey(getData("repostBy").keyList))
        allKey.add(generateKey(getData("repostByForList").keyList))
        allKey.add(generateKey(getData("comments").keyList))
        allKey.add(generateKey(getData("commentsForList").keyList))

        return delete(allKey, batch)
    }

    fun getFiledName(value: Any?): String {
        // The === checks run in order and the first match wins. Any object not held in one of the
        // six caches throws RuntimeException.
        return when {
            value === likes -> "likes"
            value === likesForList -> "likesForList"
            value === repostBy -> "repostBy"
            value === repostByForList -> "repostByForList"
            value === comments -> "comments"
            value === commentsForList -> "commentsForList"
            else -> throw RuntimeException("illegal value")
        }
    }

    override fun getTableName() = "ReviewRelatedFactor"
}
