// Stand-in for the view properties that the Kotlin Android Extensions plugin (kotlinx.android.synthetic,
// no longer served) made for layout mp_lecture_item_view: each is the view of that id in the receiver
// (the layout's WRTextView and QMUIRadiusImageView2, typed by their framework bases).
package kotlinx.android.synthetic.main.mp_lecture_item_view.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tencent.calvaza.eink.R

val View.titleView: TextView
    get() = findViewById(R.id.titleView)

val View.coverView: ImageView
    get() = findViewById(R.id.coverView)
