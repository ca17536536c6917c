/*
 * Shows a dialog where the user writes a comment to the author of a rewarded review, then hands
 * the trimmed text to a Listener. onCreateContentView inflates the layout and fills in the
 * author's avatar and name. It also wires the comment box to the send button: the button starts
 * disabled, and a text watcher enables it only while the text has non-whitespace content. Tapping
 * send closes the dialog and then passes the comment on.
 */
package com.tencent.calvaza.review.detail.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.article.model.ReviewRewardWithExtra
import com.tencent.calvaza.book.fragment.WRCloseDialogFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.imgloader.WRImgLoader

class ReviewRewardCommentDialogFragment(private val mRewardReview: ReviewRewardWithExtra, private val mListener: Listener)
    : WRCloseDialogFragment<Any>() {

    /**
     * Receives the comment when the send button is tapped. The string is already trimmed and,
     * given the button's enabled rule, not blank.
     */
    interface Listener {
        fun onComment(comment: String)
    }

    private val mAvatarView: CircularImageView by bindView(R.id.reward_dialog_avatar)
    private val mCommentButton: QMUIAlphaTextView by bindView(R.id.reward_comment_button)
    private val mToUserNameView: EmojiconTextView by bindView(R.id.reward_dialog_to_user)
    private val mCommentEditText: EditText by bindView(R.id.reward_dialog_comment)

    override fun getContainerBackgroundDrawable(): Drawable? = ColorDrawable(Color.TRANSPARENT)

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.review_reward_comment_dialog_fragment, container, false)
        val author = mRewardReview.author
        WRImgLoader.getInstance().getAvatar(requireContext(), author.avatar).into(ImageViewTarget(mAvatarView))
        mToUserNameView.text = author.name
        mCommentEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Runs after each edit. Because the text is trimmed first, input of only spaces or
            // line breaks keeps the button disabled.
            override fun afterTextChanged(s: Editable) {
                mCommentButton.isEnabled = !s.toString().trim().isNullOrBlank()
            }
        })
        // Starts disabled because the box is empty when the view is built, and the watcher fires
        // only on later edits.
        mCommentButton.isEnabled = false
        mCommentButton.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                // The dialog is dismissed before the listener runs. The text is read from the edit
                // box at that point and trimmed, so leading and trailing whitespace is not sent.
                dismiss()
                mListener.onComment(mCommentEditText.text.toString().trim())
                return false
            }
        })
        return view
    }
}
