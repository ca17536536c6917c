package com.tencent.calvaza.book.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo

class BookPayTimeList : GlobalListInfo<BookExtra>() {
    private var data: MutableList<out BookExtra>? = null
    private var updated: MutableList<out BookExtra>? = null

    override fun getData(): MutableList<BookExtra>?{
        // The as? casts cannot fail at runtime because of generic erasure, so any list passes
        // through unchanged and null stays null.
        return data as? MutableList<BookExtra>?
    }

    override fun getUpdated(): MutableList<BookExtra>? {
        return updated as? MutableList<BookExtra>?
    }

    public override fun setData(data: MutableList<out BookExtra>?) {
        this.data = data as? MutableList<BookExtra>?
    }

    public override fun setUpdated(updated: MutableList<out BookExtra>?){
        this.updated = updated as? MutableList<BookExtra>?
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: MutableList<out BookExtra>): Boolean {
        return false
    }

    override fun handleData(db: SQLiteDatabase, data: MutableList<out BookExtra>) {
        // Each extra is written one by one. An empty list writes nothing.
        data.forEach {extra->
            extra.updateOrReplace(db)
        }
    }
}
