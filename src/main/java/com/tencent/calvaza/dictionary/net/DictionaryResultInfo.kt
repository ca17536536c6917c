/*
 * Holds one result block (spell, mean, part and a list of means), and derives joined meaning text
 * and an emptiness check from these fields.
 */
package com.tencent.calvaza.dictionary.net

class DictionaryResultInfo {
    var means: List<DictionaryResultMean>? = null
    var spell: String? = null
    var mean: String? = null
    var part: String? = null
    /**
     * Joins the non-null mean values with newlines, and the counter stops skipped nulls from
     * leaving blank lines. For example, "a", null, "b" gives "a\nb", and a null list gives "".
     */
    val cNMeans get() = buildString{
        val forceClip = means != null
        if(forceClip){
            // separate only the means that were actually appended
            var count = 0
            means?.apply {
                for (value in this) {
                    val mean = value.mean
                    mean?.let {
                        if (count != 0) append("\n")
                        count++
                        append(it)
                    }
                }
            }
        }
    }
    /**
     * True only when mean, part and spell are all null or blank, and means is null, empty, or
     * contains only blank means.
     */
    fun isEmpty(): Boolean{
        return (mean.isNullOrBlank()&&part.isNullOrBlank()&&spell.isNullOrBlank()
                &&(( means==null || means?.isEmpty()!!) ||
                means?.all { it.mean.isNullOrBlank() }!!))
    }

    override fun toString(): String {
        return "DictionaryResultInfo(means=$means, spell=$spell, mean=$mean, part=$part)"
    }

}
