/*
 * Shows a book's notes in a list so the user can pick one, then returns the chosen note to the
 * fragment that opened it. onCreateView builds the list, adapter, top bar and empty view, and
 * mRenderListener dereferences these with !!, so it relies on onCreateView having run. subscribe
 * loads the notes through NoteService and prepares each review note. It binds the result to
 * NotesSubscriber, which stores the list in mBookNotes and drives mRenderListener through the
 * loading, empty, error and data states. Tapping a row that is not a chapter heading puts that
 * note in the fragment result under SELECT_NOTE_RESULT and pops back.
 */
package com.tencent.calvaza.note.fragment

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import com.google.common.base.Strings
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.fragment.MutiPopBackData
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.note.view.NotesSelectAdapter
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.noteservice.model.NoteService
import com.tencent.calvaza.renderkit.RenderListener
import com.tencent.calvaza.ui.renderkit.RenderSubscriber
import moai.rx.ObservableResult
import com.tencent.calvaza.ui.base.ObservableListView
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBar
import java.util.HashMap
import rx.subscriptions.CompositeSubscription

class NotesSelectFragment(book : Book, mutiPopBackData : MutiPopBackData? = null)
    : CalvaZaFragment(){

    private val mBook = book

    /**
     * When set, a pick pops back to its fromFragment instead of a single pop.
     */
    private var mMutiPopBackData : MutiPopBackData? = mutiPopBackData

    private var mNotesListView : ObservableListView? = null
    private var mNotesAdapter : NotesSelectAdapter? = null
    /**
     * This is the last list received by NotesSubscriber. Null or empty means nothing is loaded,
     * which makes subscribe use fetch and lets empty rendering apply.
     */
    private var mBookNotes : List<Note>? = null
    private var mEmptyView : EmptyView? = null
    private var mTopBar : TopBar? = null
    private var mBaseView : ViewGroup? = null

    private val mRenderListener : RenderListener<List<Note>?> = object : RenderListener<List<Note>?> {
        override fun isLoading(): Boolean {
            return mEmptyView!!.isLoading()
        }

        override fun showLoading() {
            mEmptyView!!.show(true)
        }

        override fun hideEmptyView() {
            mEmptyView!!.hide()
        }

        override fun renderEmptyView() {
            mEmptyView!!.show(resources.getString(R.string.book_note_empty_prompt), null)
            // Stale notes are cleared only if some were held, so the adapter doesn't keep old rows
            // under the empty prompt.
            if (mBookNotes != null && mBookNotes!!.isNotEmpty()){
                mBookNotes = null
                mNotesAdapter!!.data = null
                mNotesAdapter!!.notifyDataSetChanged()
            }
        }

        override fun renderErrorView(e: Throwable) {
            var errorDesc: String
            // The message depends on connectivity: when connected it reports a load error,
            // otherwise an invalid network.
            if (NetworkUtil.isNetworkConnected()) {
                errorDesc = resources.getString(com.tencent.calvaza.qr.R.string.load_error)
            } else {
                errorDesc = resources.getString(com.tencent.calvaza.qr.R.string.network_invalid)
            }
            mEmptyView!!.show(false, errorDesc, null, resources.getString(com.tencent.calvaza.qr.R.string.tryagain)
            ) { view -> mEmptyView!!.show(true) }
        }

        override fun cancelLoading() {
            mEmptyView!!.hide()
        }

        override fun render(data: List<Note>?) {
            // Null or empty data goes to the empty prompt. Otherwise the adapter's data is
            // replaced and the list refreshed.
            if (data == null || data.isEmpty()){
                renderEmptyView()
            }else{
                mNotesAdapter!!.data = data
                mNotesAdapter!!.notifyDataSetChanged()
            }
        }
    }

    private inner class NotesSubscriber(listener : RenderListener<List<Note>?>) : RenderSubscriber<List<Note>>() {

        override fun isNeedRenderEmpty(): Boolean {
            // Empty rendering is wanted only while no notes have been stored yet.
            return mBookNotes == null || mBookNotes!!.isEmpty()
        }

        init {
            setRenderListener(listener)
        }

        override fun onDataReceive(result: ObservableResult<List<Note>>) {
            // This only records the list, so later subscribe calls and isNeedRenderEmpty can see
            // what was loaded.
            mBookNotes = result.result as List<Note>
        }
    }

    companion object{
        /**
         * This is the key under which the picked Note is put in the result map.
         */
        const val SELECT_NOTE_RESULT = "select_note_result";
    }

    private fun initTopBar(){
        mTopBar = mBaseView!!.findViewById<TopBar>(R.id.topbar)
        mTopBar!!.setTitle(mBook.title)
        mTopBar!!.setSubTitle(R.string.book_note_select_title)
        mTopBar!!.addLeftBackImageButton().setOnClickListener { popBackStack()  }
        // Tapping the top bar scrolls the list back to the first row.
        mTopBar!!.setOnClickListener { mNotesListView!!.smoothScrollToPosition(0)  }
    }

    override fun onCreateView(): View {
        mBaseView = LayoutInflater.from(activity).inflate(R.layout.notes_select_fragment,null) as ViewGroup
        mNotesListView = mBaseView!!.findViewById<ObservableListView>(R.id.notes_list_view)!!
        mNotesAdapter = NotesSelectAdapter(activity)
        mNotesListView!!.adapter = mNotesAdapter
        initTopBar()

        mNotesListView!!.setOnScrollListener(object : AbsListView.OnScrollListener{
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // With no visible rows the divider alpha is computed from 0. Otherwise it comes
                // from the list's content scroll offset, so the divider follows scrolling.
                if (visibleItemCount == 0){
                    mTopBar!!.computeAndSetDividerAlpha(0)
                }else{
                    mTopBar!!.computeAndSetDividerAlpha(mNotesListView!!.contentViewScrollY)
                }
            }
        })

        mNotesListView!!.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, id ->

            val adjustPosition = position - mNotesListView!!.headerViewsCount
            if (adjustPosition < 0 || adjustPosition > mNotesAdapter!!.count - 1){
                return@OnItemClickListener
            }

            val type = (mNotesAdapter!!.getItemViewType(adjustPosition))
            // Chapter index rows act as headings and cannot be picked.
            if (type == Note.Type.ChapterIndex.ordinal){
                return@OnItemClickListener
            }

            val selectNote = mNotesAdapter!!.getItem(adjustPosition)
            val result = HashMap<String,Any>()
            result.put(SELECT_NOTE_RESULT,selectNote)
            setFragmentResult(Activity.RESULT_OK,result)
            if(mMutiPopBackData != null){
                popBackStack(mMutiPopBackData!!.fromFragment)
            }else{
                popBackStack()
            }

        }

        mEmptyView = mBaseView!!.findViewById<EmptyView>(R.id.notes_emptyView)

        // The loading state shows at once and stays until the render listener replaces it.
        mEmptyView!!.show(true)
        return mBaseView!!
    }

    override fun subscribe(subscription: CompositeSubscription) {
        val notesService = WRKotlinService.of(NoteService::class.java)

        val bookNotesObservable = notesService.getBookNotes(mBook.bookId)
        // The first load, or a load while nothing is held, uses fetch. Once notes are held,
        // refreshDB is used instead.
        val operation =
                if (mBookNotes == null || mBookNotes!!.isEmpty()) {
                    bookNotesObservable.fetch()
                } else
                    bookNotesObservable.refreshDB()

        // Every ReviewNote is prepared before it reaches the subscriber. Its referenced review is
        // prepared only when refReviewId is non-empty, and its HTML content is always prepared.
        // Other notes pass through unchanged.
        val preparedOperation = operation.map { result ->
            (result.result as List<Note>).forEach {
                if (it is ReviewNote) {
                    if (!Strings.isNullOrEmpty(it.refReviewId)) {
                        it.prepareRefReview()
                    }
                    it.prepareHtmlContent()
                }
            }
            result
        }
        bindObservable(preparedOperation, NotesSubscriber(mRenderListener))
    }
}
