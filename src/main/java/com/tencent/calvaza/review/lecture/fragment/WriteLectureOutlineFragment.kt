/*
 * Hosts a rich-text editor for writing a lecture outline's HTML and returns that HTML to the
 * caller when saved. Editor events come back through the WriteOutlineJsApi callbacks, which keep
 * mHtmlContent current and switch the save button. The editor is drawn from a one-slot pool held
 * in the companion object. The pool is filled in initContent and given back in onDestroy. Saving
 * uploads the outline and sets the fragment result, while a chosen note returned by
 * onFragmentResult is turned into HTML and inserted at the cursor.
 */
package com.tencent.calvaza.review.lecture.fragment

import android.app.Activity.RESULT_OK
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import com.alibaba.fastjson.JSON
import com.google.common.a.ai
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.CalvaZaFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.LectureOutline
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.note.domain.BookMarkNote
import com.tencent.calvaza.note.domain.Note
import com.tencent.calvaza.note.domain.ReviewNote
import com.tencent.calvaza.review.RecyclerObjectPool
import com.tencent.calvaza.review.lecture.model.LectureOutlineService
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.WRRichEditor
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.jsapi.JSApiHandler
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Single
import rx.functions.Action1

class WriteLectureOutlineFragment(private val mOutline: LectureOutline) : CalvaZaFragment(false) {

    /**
     * Receives the editor's script callbacks; each takes a JSON string whose "param" field carries
     * the payload, and the Unit ones ignore their event.
     */
    private inner class WriteOutlineJsApi : JSApiHandler.JsApi {

        fun onInsertImage(param: String) = Unit
        fun onTextContentLengthChange(param: String) = Unit
        /**
         * Trims characters up to the space character, then applies specialTrim, and enables save
         * from ai.isNullOrEmpty of what remains.
         */
        fun onTextChange(param: String) {
            val obj = JSON.parseObject(param)
            val editText = obj.getString("param").trim { it <= ' ' }
            mSaveBtn.isEnabled = !ai.isNullOrEmpty(WRRichEditor.specialTrim(editText))
        }

        /**
         * Keeps the latest HTML so saveOutline can read it without querying the editor.
         */
        fun onHtmlChange(param: String) {
            mHtmlContent = JSON.parseObject(param).getString("param")
        }

        /**
         * Only the "scroll" value acts; any other value is ignored.
         */
        fun onCursorScroll(param:String){
            val obj = JSON.parseObject(param)
            val activity = obj.getString("param")
            if (activity == "scroll") mContentEditText?.scrollToPosition()
        }

        fun initFinish(eventArgs: String) {
            mContentEditText?.setLoaded()
        }

        /**
         * Reads only the first clipboard item, so extra items are dropped.
         */
        fun onPaste(param: String) {
            val clipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

            val clip = clipboard.primaryClip
            if (clip == null || clip.itemCount <= 0) return

            val item = clip.getItemAt(0)
            // Pasted text is escaped and wrapped line by line into paragraphs
            val text: String = item.text.toString().replace("<", "&lt;").replace(">", "&gt;")
            val contentBuilder = StringBuilder()
            // Trailing empty lines are removed, so "a<b\nc\n" becomes "<p>a&lt;b</p><p>c</p>";
            // blank lines in the middle still give "<p></p>".
            val lines: Array<String> = text.split("\\r?\\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val paraFormat = "<p>%s</p>"
            for (line in lines) {
                contentBuilder.append(java.lang.String.format(paraFormat, line))
            }
            val content = contentBuilder.toString()
            WRLog.log(4, TAG, "copy content $content")
            mContentEditText?.insertHtml(content)
        }

        fun onAtClicked(param: String) = Unit
        fun onTopicClicked(param: String) = Unit
        fun onArticleTextChange(param: String) = Unit
        fun onArticleTitleChange(param: String) = Unit
        fun onSelectionChange(param: String) = Unit
        fun onHtmlSet(param: String) = Unit
        fun onHtmlForEpubChange(param: String) = Unit
        fun hasNoKeyCode(param: String) = Unit

    }

    private val mTopBar: TopBar by bindView(R.id.topbar)
    private val mOutlineWrapper: FrameLayout by bindView(R.id.outline_content_wrapper)
    /**
     * Built on first access, which adds the button to the top bar; initTopBar is normally that
     * first access.
     */
    private val mSaveBtn: Button by lazy {
        mTopBar.addRightTextButton(R.string.save, R.id.topbar_right_save_button)
    }
    private val mRootView: ViewGroup by lazy {
        LayoutInflater.from(activity).inflate(R.layout.write_lecture_outline_fragment, null) as ViewGroup
    }
    /**
     * Null until initContent takes an editor from the pool or builds one.
     */
    private var mContentEditText: WRRichEditor? = null
    private var mHtmlContent = ""
    /**
     * A null bookId becomes "", which is still unequal to the no-book marker.
     */
    private val mBookId = mOutline.bookId ?: ""

    /**
     * bind must run before the init calls, since the views they use are bindView lookups on
     * mRootView.
     */
    override fun onCreateView(): View? {
        WRKotlinKnife.bind(this, mRootView)
        initTopBar()
        initContent()
        return mRootView
    }

    private fun initTopBar() {
        mTopBar.addLeftCloseImageButton().setOnClickListener { onBackPressed() }
        mSaveBtn.setOnClickListener {
            saveOutline()
            onBackPressed()
        }
        // Adds the note button only when the book id passes the ai.isNullOrEmpty check and is not
        // the no-book marker.
        if (!ai.isNullOrEmpty(mBookId) && mBookId != "DEFAULT_WITHOUT_BOOK_ID") {
            mTopBar.addRightImageButton(R.drawable.icon_topbar_note, R.id.topbar_right_add)
                    .setOnClickListener {
                        insertResource(Action1 { })
                    }
        }
    }

    /**
     * Writes the same HTML into the result map and into mOutline before uploading.
     */
    private fun saveOutline() {
        val result: HashMap<String, Any?> = HashMap()
        result[RESULT_HTML_CONTENT] = mHtmlContent
        mOutline.htmlContent = mHtmlContent
        // The create block never emits a value, and errors are swallowed into null. With no
        // scheduler given, the upload runs during subscribe() on the calling thread, before the
        // result is set.
        Single.create<Any?> {
            WRKotlinService.of(LectureOutlineService::class.java).uploadLectureOutline(mOutline)
        }.onErrorReturn { null }.subscribe()
        setFragmentResult(RESULT_OK, result)
    }

    /**
     * A pooled editor is rebound to a new JsApi with reInit; otherwise a new one is built and
     * added to the pool, so a later instance can reuse it.
     */
    private fun initContent() {
        mContentEditText = mContentContainer.get()
        mContentEditText.let {
            if (it == null) {
                val editor = WRRichEditor(activity, WriteOutlineJsApi(), resources.getString(R.string.lecture_edit_hint))
                mContentContainer.add(editor)
                mContentEditText = editor
            } else {
                it.reInit(WriteOutlineJsApi())
            }
        }

        mOutlineWrapper.addView(mContentEditText)

        // The stored HTML is loaded only after runAfterAnimation runs the callback, not during
        // view creation.
        runAfterAnimation(Runnable { renderContent() })

        // The hint depends only on the marker, so an empty book id still gets the with-book hint.
        if (mBookId != "DEFAULT_WITHOUT_BOOK_ID") {
            mContentEditText?.setHint(this@WriteLectureOutlineFragment.context!!.resources.getString(R.string.lecture_edit_hint))
        } else {
            mContentEditText?.setHint(this@WriteLectureOutlineFragment.context!!.resources.getString(R.string.lecture_edit_hint_without_book))
        }
    }

    private fun renderContent() {
        mContentEditText?.setHtmlContent(mOutline.htmlContent)
    }

    /**
     * Waits 50 ms, calls hideKeyBoard on the fragment's scheduler, waits another 50 ms, then
     * passes hideKeyBoard's result to action.
     */
    fun insertResource(action: Action1<Boolean>) {
        Observable.just(Unit)
                .delay(50L, TimeUnit.MILLISECONDS)
                .observeOn(WRSchedulers.context(this))
                .map {
                    hideKeyBoard()
                }
                .delay(50L, TimeUnit.MILLISECONDS)
                .subscribe(action)
    }

    /**
     * A ReviewNote gives its HTML as a paragraph plus a quote, escaped from abs or from the
     * referenced review. A BookMarkNote gives a quote of its mark text. Any other Note adds
     * nothing.
     */
    private fun insertNote(note: Note) {
        val contentBuilder = StringBuilder()
        if (note is ReviewNote) {
            val noteContent = note.htmlContent

            contentBuilder.append(java.lang.String.format("<p>%s</p>", noteContent))

            val abs = note.abs
            // abs takes priority; the referenced review's content is used only when abs is null or
            // empty.
            if (!abs.isNullOrEmpty()) {
                contentBuilder.append(java.lang.String.format("<blockquote>%s</blockquote>", escapeText(abs)))
            } else {
                val reviewContent = note.refReview?.content
                if (!reviewContent.isNullOrEmpty()) {
                    contentBuilder.append(java.lang.String.format("<blockquote>%s</blockquote>",
                            escapeText(note.refReview?.content)))
                }
            }

        } else if (note is BookMarkNote) {
            // An empty mark still yields "<blockquote></blockquote>", so the insert below still
            // happens.
            val markText = note.let {
                if (!it.markText.isNullOrEmpty()) {
                    it.markText
                } else {
                    ""
                }
            }
            contentBuilder.append(java.lang.String.format("<blockquote>%s</blockquote>", escapeText(markText)))
        }
        // A trailing empty paragraph is appended so the cursor lands after the inserted block; an
        // empty builder skips the insert.
        if (contentBuilder.isNotEmpty()) {
            val content = contentBuilder.append("<p><br/></p>").toString()
            WRLog.log(4, TAG, "write article insert note $content")
            mContentEditText?.insertHtml(content)
        }

    }

    /**
     * Null becomes "" before HTML-encoding, so callers never pass null to htmlEncode.
     */
    private fun escapeText(text: String?): String {
        return TextUtils.htmlEncode(text ?: "")
    }

    /**
     * Detaches the shared editor from this layout and clears it before handing it to the pool's
     * remove.
     */
    override fun onDestroy() {
        super.onDestroy()
        mContentEditText?.let {
            mOutlineWrapper.removeAllViews()
            it.clearContent()
            it.clear()
            mContentContainer.remove(it)
        }
    }

    /**
     * Acts only on REQUEST_CHOOSE_NOTE with RESULT_OK and non-null data; other results just go to
     * the superclass.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any?>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CHOOSE_NOTE && resultCode == RESULT_OK && data != null) {
            focusEditTextViewAndShowKeyBoard()
            // Values under "select_note_result" that are not a Note are ignored.
            val note = data["select_note_result"]
            if (note is Note) {
                insertNote(note)
                // The scroll runs 50 ms later, after insertHtml has been issued.
                runOnMainThread({
                    mContentEditText?.scrollToPosition()
                }, 50)
            }
        }
    }

    private fun focusEditTextViewAndShowKeyBoard() {
        showKeyBordButNotRequsetFocus()
        mContentEditText?.focusEditor()
    }

    /**
     * Calls toggleSoftInput with HIDE_IMPLICIT_ONLY through the application context, and the
     * editor is not focused here.
     */
    private fun showKeyBordButNotRequsetFocus() {
        val imm = WRApplicationContext.sharedInstance().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    companion object {
        private val TAG = WriteLectureOutlineFragment::class.java.simpleName
        private const val REQUEST_CHOOSE_NOTE = 100
        /**
         * Lives in the companion object, so it is shared by every instance, and its capacity of 1
         * holds a single editor.
         */
        private val mContentContainer by lazy {
            RecyclerObjectPool<WRRichEditor>(1)
        }

        const val RESULT_HTML_CONTENT = "htmlContent"

        /**
         * Returns "" when the key is missing or its value is null.
         */
        fun getHtmlContent(fragmentResult: Map<String, Any?>): String {
            return fragmentResult[WriteLectureOutlineFragment.RESULT_HTML_CONTENT] as String? ?: ""
        }
    }

}
