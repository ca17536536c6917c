/*
 * Combines a base Glide DownsampleStrategy with an ordered list of WRDownsampleStrategy rules. The
 * base factor comes first, then each rule is asked about the size already scaled, and the factors
 * multiply. The shared globalInstance is immutable, while mutate() returns a mutable copy on which
 * addStrategy and removeStrategy take effect. Rounding always follows the base strategy.
 */
package com.bumptech.glide.downscale

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy

import kotlin.math.roundToInt

/**
 * 设置了一个全局的压缩策略
 * Calvaza Global Downsample Strategy
 */
class WRGlobalDownsampleStrategy private constructor() : DownsampleStrategy() {

  companion object {
    /**
     * BitmapMaxPixelStrategy is added to the list directly, because addStrategy ignores calls
     * while isMutable is false.
     */
    val globalInstance = WRGlobalDownsampleStrategy().apply {
      strategies.add(BitmapMaxPixelStrategy)
    }
  }


  private var isMutable = false

  //实际生效的策略
  var baseStrategy: DownsampleStrategy = DownsampleStrategy.DEFAULT

  private val strategies: ArrayList<WRDownsampleStrategy> = ArrayList()

  fun addStrategy(strategy: WRDownsampleStrategy) {
    if (isMutable && !strategies.contains(strategy))
      strategies += strategy
  }

  fun removeStrategy(strategy: WRDownsampleStrategy) {
    if (isMutable)
      strategies -= strategy
  }


  fun mutate(): WRGlobalDownsampleStrategy {
    return when {
      !isMutable -> WRGlobalDownsampleStrategy().apply {
        isMutable = true
        baseStrategy = this@WRGlobalDownsampleStrategy.baseStrategy
        strategies.addAll(this@WRGlobalDownsampleStrategy.strategies)
      }
      else -> this
    }
  }

  override fun equals(other: Any?): Boolean {
    // Only the class and baseStrategy are compared and hashed; strategy lists are not.
    return other is WRGlobalDownsampleStrategy && other.baseStrategy == baseStrategy
  }

  override fun hashCode(): Int {
    return WRGlobalDownsampleStrategy::class.java.hashCode() + baseStrategy.hashCode()
  }

  override fun getScaleFactor(sourceWidth: Int, sourceHeight: Int, requestedWidth: Int, requestedHeight: Int): Float {
    //计算basestrategy的缩放倍数
    val scaleFactor = baseStrategy.getScaleFactor(sourceWidth, sourceHeight, requestedWidth, requestedHeight)
    //根据已经scale的倍数，再去缩放strategy
    return strategies.fold(scaleFactor, { factor, strategy ->
      factor.times(strategy.getScaleFactor(sourceWidth.times(factor).roundToInt(), sourceHeight.times(factor).roundToInt(), requestedWidth, requestedHeight))
    })
  }

  override fun getSampleSizeRounding(sourceWidth: Int, sourceHeight: Int, requestedWidth: Int, requestedHeight: Int): DownsampleStrategy.SampleSizeRounding {
    return baseStrategy.getSampleSizeRounding(sourceWidth, sourceHeight, requestedWidth, requestedHeight)
  }

}
