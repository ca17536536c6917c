package com.tencent.calvaza.home.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout

/**
 * Root of the home screen: the content container, the player bar and the bottom bar stacked
 * in a column.
 */
@SuppressLint("ViewConstructor")
class HomeRootLayout(context: Context) : LinearLayout(context)
