/*
 * Lets the user pick a review topic from server suggestions or type a new one. Suggestions without
 * a keyword are requested in initDataSource, and every edit in the top-bar search field sends a
 * new request with the field's current text. Each response replaces mTopicList and mKeyword and is
 * passed to the shared TopicAdapter. The fragment keeps that state so that onCreateView can load
 * into the adapter any data that arrived before the view existed. Tapping a row or pressing Done
 * in the keyboard goes to goBackWithTopic, which hides the keyboard, leaves the screen and reports
 * the selection.
 */
package com.tencent.calvaza.review.write.fragment

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.common.base.Strings
import com.google.common.base.Supplier
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.topic.model.TopicList
import com.tencent.calvaza.review.topic.model.TopicReviewListService
import com.tencent.calvaza.ui.WRSearchBar
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import java.util.HashMap
import rx.subscriptions.CompositeSubscription

class TopicSelectFragment : CalvaZaFragment() {
    /**
     * Keyword belonging to the last response applied; the list and the create row read this value,
     * not the live field text.
     */
    private var mKeyword: String? = null
    private var mTopicList: TopicList? = null

    private val mTopicAdapter: TopicAdapter by lazy { TopicAdapter() }

    override fun initDataSource() {
        super.initDataSource()
        bindObservable(WRKotlinService.of(TopicReviewListService::class.java)
                .suggestTopic(Supplier { null }),
                { topicList ->
                    mTopicList = topicList
                    // mKeyword is left unchanged here, so a keyword already set stays attached to
                    // the unfiltered list.
                    mTopicAdapter.setData(topicList, mKeyword)
                })
    }

    override fun onCreateView(): View {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.simple_listview_fragment, null)
        val listView = contentView.findViewById<View>(R.id.listview) as ListView
        val topBar = contentView.findViewById<TopBar>(R.id.topbar)

        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}

            // Drives the top bar divider's alpha from how far the list has scrolled.
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if (visibleItemCount == 0) {
                    topBar!!.computeAndSetDividerAlpha(0)
                } else if (visibleItemCount > 0) {
                    if (firstVisibleItem == 0) {
                        val v = view.getChildAt(0)
                        // When the first row is visible its top is zero or negative, so negating
                        // it gives the scrolled distance in pixels, e.g. top -12 passes 12.
                        val alpha = v.top
                        topBar!!.computeAndSetDividerAlpha(-alpha)
                    } else {
                        // Once the first row is off-screen, the fixed target offset is passed
                        // instead of a measured distance.
                        topBar!!.computeAndSetDividerAlpha(resources.getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.topbar_seperator_alpha_target_offset))
                    }
                }
            }
        })
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The create row returns the stored keyword as the topic; other rows return their
                // topic text.
                val topic = if (mTopicAdapter.getItemViewType(position) == TopicAdapter.TYPE_CREATE_TOPIC) {
                    mKeyword
                } else {
                    mTopicAdapter.getItem(position)
                }
                goBackWithTopic(topic)
            }
        }
        // Loads any data received before the view existed, since initDataSource's callback may
        // already have run.
        mTopicAdapter.setData(mTopicList, mKeyword)
        listView.adapter = mTopicAdapter

        val backBtn = topBar!!.addLeftBackImageButton()
        backBtn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                hideKeyBoard()
                popBackStack()
            }
        })

        val wrSearchBar = WRSearchBar(context)

        // Zero width combined with RIGHT_OF the back button and ALIGN_PARENT_RIGHT stretches the
        // search bar across the space between them.
        val lip = RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT)
        lip.addRule(RelativeLayout.CENTER_VERTICAL)
        lip.addRule(RelativeLayout.RIGHT_OF, backBtn.id)
        lip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        lip.rightMargin = resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal)

        topBar!!.addView(wrSearchBar, lip)

        val editText = wrSearchBar.editText
        // Input is capped at 50 characters, which limits the length of a typed topic.
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        editText.hint = requireActivity().getString(R.string.topic_list_search_hint)
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // An empty field returns false, so the keyboard keeps its default Done handling
                // and the screen stays open.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val suggest = editText.text.toString()
                    if (!Strings.isNullOrEmpty(suggest)) {
                        goBackWithTopic(suggest)
                        return true
                    }
                }
                return false
            }
        })

        val searchTextWatcher = object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A new request starts on every character changed, and each response overwrites
                // the list whenever it arrives.
                bindObservable(WRKotlinService.of(TopicReviewListService::class.java)
                        .suggestTopic(Supplier { editText.text.toString() }),
                        { topicList ->
                            mTopicList = topicList
                            // The keyword is read from the field when the response arrives, not
                            // when the request was sent.
                            mKeyword = editText?.text.toString()
                            mTopicAdapter.setData(topicList, mKeyword)
                        })
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        editText.addTextChangedListener(searchTextWatcher)

        // Focus waits until the entry animation ends, and then a further 100 ms.
        runAfterAnimation(Runnable {
            editText.postDelayed({ editText.requestFocus() }, 100)
        })

        return contentView
    }

    override fun subscribe(cs: CompositeSubscription) {}

    private fun goBackWithTopic(topic: String?) {
        HashMap<String, String?>().apply {
            put(SELECT_TOPIC_RESULT, topic)
        }
        // The keyboard is hidden before popping so that it does not stay open over the previous
        // screen.
        hideKeyBoard()
        popBackStack()
        OsslogCollect.logReport(OsslogDefine.ReviewTopic.SelectRecommentTopic)
    }

    companion object {
        const val SELECT_TOPIC_RESULT = "select_topic_result"
    }
}
