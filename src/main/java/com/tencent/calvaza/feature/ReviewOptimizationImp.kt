/*
 * Holds two FeatureReviewOptimization implementations that sample the average time per review and
 * report it; they differ only in the log prefix. Each call with at least 10 reviews adds one
 * sample while holding a lock on the instance. Every tenth sample triggers an averaged report and
 * a reset of the list.
 */
package com.tencent.calvaza.feature

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import moai.core.utilities.Maths

class ReviewOptimizationImp {

    /**
     * 优化后的对点评的处理
     */
    class ReviewOptimizationOn : FeatureReviewOptimization {

        /**
         * Example: 20 reviews taking 3000 in total give a sample of 150, while calls with fewer
         * than 10 reviews add nothing.
         */
        override fun logTime(reviews: List<Review>, totalTime: Long) {
            if (reviews.isEmpty()) {
                return
            }

            synchronized(this) {
                if (reviews.size < 10) return

                timeList.add(totalTime * 1.0 / reviews.size)

                if (timeList.size >= 10) {
                    // 采样，采10个，求均值
                    val average = Maths.avg(timeList)

                    if (average >= 500) {
                        WRLog.log(4, "ReviewOptimizationImp", "new timeList:" + timeList)
                    }
                    OsslogCollect.logReport(OsslogDefine.TimeLine.Avg_Single_Review_Time, average)
                    // Clearing starts a fresh window, so each report averages exactly ten samples.
                    timeList.clear()
                }
            }
        }

        /**
         * Shared by every call on this instance and only touched inside synchronized(this).
         */
        private val timeList = ArrayList<Double>(10)
    }

    class ReviewOptimizationOff : FeatureReviewOptimization {

        override fun logTime(reviews: List<Review>, totalTime: Long) {
            if (reviews.isEmpty()) {
                return
            }

            synchronized(this) {
                if (reviews.size < 10) return

                timeList.add(totalTime * 1.0 / reviews.size)

                if (timeList.size >= 10) {
                    // 采样，采10个，求均值
                    val average = Maths.avg(timeList)

                    if (average >= 500) {
                        WRLog.log(4, "ReviewOptimizationImp", "old timeList:" + timeList)
                    }
                    OsslogCollect.logReport(OsslogDefine.TimeLine.Avg_Single_Review_Time, average)
                    timeList.clear()
                }
            }
        }

        private val timeList = ArrayList<Double>(10)
    }
}
