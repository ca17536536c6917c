package com.tencent.calvaza.osslog.kvLog

import com.tencent.calvaza.util.log.osslog.OsslogDefine.KVItemName

interface BaseKVLogItem : KVItemName {
    companion object {
        /**
         * Shared by every item; all report overloads do nothing until this hook is set.
         */
        var report : ((KVItemName, key: String?, v: Double, sampling: Int, noAuth:Boolean, imm:Boolean) -> Unit)? = null
        const val VAL_DEFAULT = 1.0
    }

    val name: String
    override fun itemName() = name

    fun report(suffix: String? = null,
               value: Double = VAL_DEFAULT,
               sample: Int = 0,
               noAuth:Boolean = false,
               imm:Boolean = false) {
        report?.invoke(this, suffix, value, sample, noAuth, imm);
    }

    fun report(suffix: String? = null, value: Double = VAL_DEFAULT) {
        report?.invoke(this, suffix, value, 0, false, false);
    }

    fun report(suffix: String? = null, value: Double = VAL_DEFAULT, sample: Int  = 0) {
        report?.invoke(this, suffix, value, sample, false, false);
    }

    fun report(suffix: String? = null) {
        report?.invoke(this, suffix, VAL_DEFAULT, 0, false, false);
    }

    fun report(value: Double = VAL_DEFAULT) {
        report?.invoke(this, null, value, 0, false, false);
    }

    /**
     * Numeric forms: a whole-number value (a time in seconds, a count of hours, a cost in ms) and
     * a sampling rate, named `count` or `freq` by the callers (the sample slot; 0 = every report).
     */
    fun report(value: Number = VAL_DEFAULT, count: Int = 0, freq: Int = 0) {
        report?.invoke(this, null, value.toDouble(), if (freq != 0) freq else count, false, false);
    }

    /**
     * A call with no arguments resolves here rather than to the overloads with defaulted
     * parameters.
     */
    fun report() {
        report?.invoke(this, null, VAL_DEFAULT, 0, false, false);
    }

    /**
     * The flag travels in the last slot as imm; noAuth stays false.
     */
    fun report(imm: Boolean = false) {
        report?.invoke(this, null, VAL_DEFAULT, 0, false, imm);
    }
}
