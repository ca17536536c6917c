/*
 * Empty class whose only content is the @BindingBuildInfo annotation.
 */
package com.tencent.calvaza.eink;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
