/*
 * Factory for animation Interpolators: cubic Bézier curves built with PathInterpolatorCompat, a
 * linear one, and two spring curves. spring solves a damped spring in closed form, with the input
 * fraction used as time. simpleSpringKeyboard instead precomputes a 1001-entry table by step
 * integration and looks values up. springKeyboard and iOSKeyboardShow share mass 1, stiffness 82
 * and damping 18.
 */
package com.tencent.calvaza.util

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.core.view.animation.PathInterpolatorCompat
import kotlin.math.sqrt

class WRInterpolator {
    companion object {
        /**
         * Uses semi-implicit Euler steps of 1/precision: velocity updates first, then value moves
         * with the new velocity toward the target times, and value/precision is stored. The first
         * step with stiffness 82 and times 1000 gives acceleration 82000, velocity 82, value
         * 0.082, stored 0.000082.
         */
        private fun springKeyboardValues(times: Int,
                                         stiffness: Float,
                                         damping: Float,
                                         mass: Float): List<Float>
        {
                var value = 0f
                var velocity = 0f
                val precision = 1000
                val valuesList = mutableListOf<Float>()

                for (t in 0..times) {
                        val spring = stiffness * (times - value)
                        val damper = damping * velocity
                        val acceleration = (spring + -damper) / mass
                        velocity += acceleration * 1 / precision
                        value += velocity * 1 / precision
                        valuesList.add(value/precision)
                }
                return valuesList
        }

        /**
         * With a = 1, t = 0 returns 1 − 1 = 0 in both branches; damping ratios of 1 or above use
         * the critically or over-damped form.
         */
        private fun springSolve(zeta: Double, w0: Double, a: Double, wd: Double, b: Double, t: Float): Float {
                return 1 - (if (zeta < 1) {
                        Math.exp(-t * zeta * w0) * (a * Math.cos(wd * t) + b * Math.sin(wd * t))
                } else {
                        (a + b * t) * Math.exp(-t * w0)
                }).toFloat()
        }

        /**
         * Arguments are the two Bézier control points (x1, y1, x2, y2); the end points stay at (0,
         * 0) and (1, 1).
         */
        fun easeInCubic() = PathInterpolatorCompat.create(0.55f, 0.055f, 0.675f, 0.19f)

        fun easeInOutCubic() = PathInterpolatorCompat.create(0.645f, 0.045f, 0.355f, 1f)

        fun easeInOutSine() = PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f)

        fun easeInSine() = PathInterpolatorCompat.create(0.47f, 0f, 0.745f, 0.715f)

        fun easeOutCubic() = PathInterpolatorCompat.create(0.215f, 0.61f, 0.355f, 1f)

        fun easeOutSine() = PathInterpolatorCompat.create(0.39f, 0.575f, 0.565f, 1f)

        fun iOSKeyboardShow() = springKeyboard()

        fun linear() = LinearInterpolator()

        fun simpleSpringKeyboard():Interpolator {
                val springSteps = springKeyboardValues(1000, 82f, 18f, 1f)
                return Interpolator {
                        // Input must lie in 0..1; 1.0 maps to index 1000, the last table entry,
                        // and larger inputs index past the table.
                        val i = ((it/1f)*1000).toInt()
                        return@Interpolator springSteps[i]
                }
        }

        /**
         * For springKeyboard's values: w0 = √82, zeta = 9/√82 ≈ 0.994, wd = √82·√(1/82) = 1 and b
         * = 9. The curve is then 1 − e^(−9t)(cos t + 9 sin t), which is about 1 at t = 1.
         */
        fun spring(mass: Double, stiffness: Double, damping: Double, initialVelocity: Double): Interpolator {
                val w0 = sqrt(stiffness / mass)
                val zeta = damping / (2 * sqrt(stiffness * mass))
                val wd = if (zeta < 1) w0 * sqrt(1 - zeta * zeta) else 0.0
                val a = 1.0
                val b = if (zeta < 1) (zeta * w0 + -initialVelocity) / wd else -initialVelocity + w0

                return Interpolator {
                        return@Interpolator springSolve(zeta, w0, a, wd, b, it)
                }
        }

        fun springKeyboard() = spring(mass = 1.0, stiffness = 82.0, damping = 18.0, initialVelocity = 0.0)
}
}
