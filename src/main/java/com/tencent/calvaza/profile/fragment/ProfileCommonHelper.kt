/*
 * Fills the count, description and optional unit views of the profile share cards from one number.
 * Each method hides the container when the number is not positive. Otherwise it writes the number,
 * picks a description text by checking fixed ranges from the top down, and then shows the
 * container.
 */
package com.tencent.calvaza.profile.fragment

import android.view.View
import android.widget.TextView

import com.tencent.calvaza.eink.R

object ProfileCommonHelper {

    fun renderShareFinishItem(container: View, countTv: TextView, descTv: TextView, count:Int){

        if (count <= 0) {
            container.visibility = View.GONE
            return
        }
        countTv.text = count.toString()
        descTv.text = when {
            // Upper bounds are exclusive, so 4 gets the first text, 5 the second, and 100 or more
            // the last.
            count < 5 -> "1 支笔的高度"
            count < 10 -> "1 个台阶的高度"
            count < 20 -> "1 个显示器的高度"
            count < 30 -> "1 只藏獒的高度"
            count < 40 -> "1 张书桌的高度"
            count < 50 -> "1 个栅栏的高度"
            count < 60 -> "1 把椅子的高度"
            count < 80 -> "1 辆车的高度"
            count < 100 -> "1 堵墙的高度"
            else -> "比姚明还高啦"
        }
        container.visibility = View.VISIBLE

    }
    fun renderShareLikeItem(container: View, countTv: TextView, descTv: TextView, count:Int){
        if (count > 0) {
            countTv.text = count.toString()
            descTv.text = when {
                // These are the same kind of range checks as the finish card: 19 gets the first
                // text, 20 the second, and 700 or more the last.
                count < 20 -> "1 个小组的人\n喜欢你"
                count < 50 -> "1 个小班的人\n喜欢你"
                count < 100 -> "1 个大班的人\n喜欢你"
                count < 200 -> "1 个年级的人\n喜欢你"
                count < 300 -> "1 个学院的人\n喜欢你"
                count < 500 -> "1 个学校的人\n喜欢你"
                count < 700 -> "1 整条街的人\n喜欢你"
                else -> "感觉全世界都\n喜欢你"
            }
            container.visibility = View.VISIBLE
        } else {
            container.visibility = View.GONE
        }
    }

    fun renderShareReviewItem(container: View, countTv: TextView, descTv: TextView, count:Int){
        if (count <= 0) {
            container.visibility = View.GONE
            return
        }
        countTv.text = count.toString()
        if (count < 10) {
            descTv.text = "将要写满一张\nA4 纸"
        } else {
            // count / 10 is already integer division, so the floor changes nothing. For example,
            // 27 reviews give 2 sheets.
            descTv.text = "%1\$s 张\nA4 纸被写满".format(Math.floor((count / 10).toDouble()).toInt())
        }
        container.visibility = View.VISIBLE

    }

    fun renderShareTimeItem(container: View, countTv: TextView, descTv: TextView,unitView : TextView, timeInSeconds:Long){

        if (timeInSeconds > 0) {
            // Despite its name, this holds whole hours. For example, 7300 seconds gives 2.
            val reviewStatisticDays = Math.floor((timeInSeconds / 3600).toDouble()).toInt()
            if (reviewStatisticDays < 1) {
                // Under one hour the count switches to minutes. For example, 150 seconds shows 2
                // with the minute unit.
                countTv.text = Math.floor((timeInSeconds / 60).toDouble()).toInt().toString()
                unitView.setText(R.string.profile_share_minute_tip)
                descTv.text = "正在拼命阅读中"
            } else if (reviewStatisticDays < 24) {
                countTv.text = reviewStatisticDays.toString()
                unitView.setText(R.string.profile_share_hour_tip)
                descTv.text = "将要读满\n1 个昼夜"
            } else {
                countTv.text = reviewStatisticDays.toString()
                unitView.setText(R.string.profile_share_hour_tip)
                // At 24 hours or more the count stays in hours while the text gives whole days.
                // For example, 50 hours shows 50, with 2 days in the description.
                descTv.text = "%1\$s 天\n不眠不休在读书".format(Math.floor((reviewStatisticDays / 24).toDouble()).toInt())
            }
            container.visibility = View.VISIBLE
        } else {
            container.visibility = View.GONE
        }
    }
}
