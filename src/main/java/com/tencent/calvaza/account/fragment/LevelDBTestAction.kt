/*
 * Adds a debug list item that, when tapped, runs a LevelDB round trip. It wipes and reopens a
 * scratch database in the current account's storage directory, writes typed values through a write
 * batch and direct puts, reads them back, logs them and shows a completion dialog. The database is
 * opened and closed within a single tap.
 */
package com.tencent.calvaza.account.fragment

import android.util.Log
import android.view.View

import com.github.hf.leveldb.LevelDB
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.fragment.base.ContextProvider
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import com.tencent.calvaza.ui.DialogHelper
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.util.WRLog

import java.io.File
import java.util.Random

interface LevelDBTestAction: ContextProvider {
    fun initLevelDBTest(listView: QMUIGroupListView) {
        val levelDBTest = listView.a("测试")
        levelDBTest.id = R.id.level_db_test
        QMUIGroupListView.a(context).run {
            b("LevelDB 测试")
            a(levelDBTest, View.OnClickListener {
                // Writes sample values into a fresh database under the account directory, reads them back and logs them
                val dbPath = "${WRBaseSqliteHelper.getAccountDBPath(AccountManager.getInstance().currentLoginAccountVid)}${File.separator}test"
                // Destroying the store first makes every tap start from an empty database, so
                // values from an earlier tap cannot show up in the reads below.
                LevelDB.destroy(dbPath)
                val db = LevelDB.open(
                    dbPath,
                    LevelDB.configure().createIfMissing(true)
                )
                // Seeding with the clock gives different numbers on each tap, so the log shows
                // that fresh values were written.
                val random = Random(System.currentTimeMillis())
                db.del("delete".toByteArray(), true)
                val batch = SimpleWriteBatch(db)
                batch
                    .put("string".toByteArray(), "测试".toByteArray())
                    .put("int".toByteArray(), random.nextInt().toString().toByteArray())
                    .put("long".toByteArray(), random.nextLong().toString().toByteArray())
                    .write()
                batch
                    .put("double".toByteArray(), random.nextDouble().toString().toByteArray())
                    .put("float".toByteArray(), random.nextFloat().toString().toByteArray())
                    .write()
                db.put("delete".toByteArray(), "should not exist".toByteArray())
                db.del("delete".toByteArray(), true)

                // Neither neverPut nor del is written in this handler, so the elvis fallback turns
                // a missing value into an empty string instead of a null.
                val neverPut = (db.get("neverPut".toByteArray()) ?: ByteArray(0)).toString(Charsets.UTF_8)
                val del = (db.get("del".toByteArray()) ?: ByteArray(0)).toString(Charsets.UTF_8)
                // These reads assume the batch writes above stored each key. Each number is parsed
                // back and incremented, so a stored "41" for int logs as 42, and Int.MAX_VALUE
                // wraps to Int.MIN_VALUE.
                val string = db.get("string".toByteArray()).toString(Charsets.UTF_8)
                val int = db.get("int".toByteArray()).toString(Charsets.UTF_8).toInt() + 1
                val long = db.get("long".toByteArray()).toString(Charsets.UTF_8).toLong() + 1
                val double = db.get("double".toByteArray()).toString(Charsets.UTF_8).toDouble() + 1
                val float = db.get("float".toByteArray()).toString(Charsets.UTF_8).toFloat() + 1

                WRLog.log(Log.VERBOSE, "LevelDBTestAction", "string:$string,int:$int,long:$long,double:$double" +
                        "float:$float,neverPut:$neverPut,del:$del")

                // Releases the handle opened for this tap, and skips the close when the database
                // already reports closed.
                if (!db.isClosed) {
                    db.close()
                }
                DialogHelper.showMessageDialog(context, "测试完成", *intArrayOf(com.tencent.calvaza.eink.R.string.sure))
            })
            a(listView)
        }
    }
}
