package com.tencent.calvaza.home.storyFeed.view

import android.content.Context

import androidx.compose.runtime.internal.StabilityInferred

import com.tencent.calvaza.ui._QMUIConstraintLayout

/**
 * Keeps a callback that accepts a VisibleCheckView; this class never calls it itself.
 */
@StabilityInferred(parameters = 0)
class StoryDetailTopFooterView(context: Context, val visibleRectCheckRegister: (VisibleCheckView) -> Unit) : _QMUIConstraintLayout(context)
