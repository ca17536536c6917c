/*
 * Response model for book recommendations. It maps the JSON "books" field to data and carries
 * recent books with their reading time. Its save hook writes nothing, and handleUpdated reports
 * false.
 */
package com.tencent.calvaza.exchange.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList

class RecommendBookList : IncrementalDataList<Book>() {
	@get:JSONField(name = "books")
	@set:JSONField(name = "books")
	override var data: List<Book>? = null
	class ReadingBookInfo:Book(){
		var readingTime:Long = 0;
	}
	var recentBooks: List<ReadingBookInfo> = ArrayList()

	override var updated: List<Book>? = null

	override fun handleSaveListInfo(db: SQLiteDatabase) {
		//nothing
	}

	override fun handleUpdated(db: SQLiteDatabase, updated: List<Book>): Boolean {
		return false
	}
}
