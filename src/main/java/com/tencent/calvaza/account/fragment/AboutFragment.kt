package com.tencent.calvaza.account.fragment

import android.text.SpannableString
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.h.f_2
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.config.AppConfig
import com.tencent.calvaza.config.ChannelConfig
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.Bonus
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.webview.WebViewExplorer
import com.tencent.calvaza.upgrader.AppVersionUpdateHelper
import com.tencent.calvaza.util.BonusHelper
import com.tencent.calvaza.util.WRLog
import java.util.Calendar
import moai.feature.Features

class AboutFragment : CalvaZaFragment() {
    /**
     * Each delegated view here is read only after WRKotlinKnife.bind(this, view) has run in
     * onCreateView.
     */
    private val mTopBar by bindView<TopBar>(R.id.topbar)
    private val mVersionUpdateTextView by bindView<QMUIAlphaTextView>(R.id.about_update_btn)
    private val mAppNameVersion by bindView<TextView>(R.id.about_app_version)
    private val mBetaIcon by bindView<ImageView>(R.id.about_app_icon_beta)
    private val mAboutProtocolTextView by bindView<QMUISpanTouchFixTextView>(R.id.about_protocol_btn)
    private val aboutCopyRightTv by bindView<TextView>(R.id.about_app_rights_msg_en)
    private val icon by bindView<ImageView>(R.id.about_app_icon)

    override fun onCreateView(): View? {
        // The layout is inflated with a null parent, so the root's layout_* attributes are not
        // applied against any container.
        var view: View = LayoutInflater.from(activity).inflate(R.layout.about_fragment, null)
        WRKotlinKnife.bind(this, view)
        aboutCopyRightTv.text = String.format(resources.getString(R.string.setting_about_copyright_en), Calendar.getInstance().get(Calendar.YEAR))
        // The screen opens with the plain version name, and the detailed string appears only after
        // a tap.
        setAppName(false)
        // The counter is seeded with 1, so the first tap makes it 2 (even, detailed text), the
        // second makes it 3 (odd, plain text), and so on.
        icon.tag = 1
        icon.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                // The cast relies on the tag always being an Int, which the seed above and this
                // handler guarantee.
                var count =  v.tag as Int + 1;
                v.tag = count;
                setAppName(count%2 == 0)
                WRLog.log(Log.DEBUG, TAG, "about onClick!")
            }
        })

        icon.setOnLongClickListener(object: View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                // Returning false below leaves the long press unconsumed, so lifting the finger
                // can still fire the click listener and advance the tap counter.
                Features.of(Bonus::class.java).handleBonus(this@AboutFragment)
                if (BonusHelper.canShowBonus()) {
                    // The beta icon is only ever shown from here, never hidden, so it stays
                    // visible once the bonus condition holds.
                    mBetaIcon.visibility = View.VISIBLE
                }
                return false
            }
        })

        var mAboutProtocolTextTextColor = ContextCompat.getColor(this@AboutFragment.context, com.tencent.calvaza.account.R.color.black)
        val userProtocolText = resources.getString(R.string.user_protocol)
        val userProtocolSplitter = resources.getString(R.string.setting_about_user_protocol_splitter)
        val userPrivacyText = resources.getString(R.string.user_privacy)
        // Both spans index into this concatenation, so the splitter text between them is left
        // unclickable.
        val spannableString = SpannableString(userProtocolText + userProtocolSplitter + userPrivacyText)
        val userProtocalClickListener = object: f_2(mAboutProtocolTextTextColor, mAboutProtocolTextTextColor, 0, 0){
            override fun onSpanClick(widget: View?) {
                startFragment(WebViewExplorer("https://app.example/wrpage/static/terms_of_use/protocol.html"))
            }
        }
        userProtocalClickListener.setIsNeedUnderline(true)
        // The range runs from 0 up to the protocol length, exclusive; with lengths protocol 4,
        // splitter 1 and privacy 4, this span covers 0–4 and the privacy span covers 5–9.
        spannableString.setSpan(userProtocalClickListener, 0, userProtocolText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val privacyClickListener = object: f_2(mAboutProtocolTextTextColor, mAboutProtocolTextTextColor, 0, 0){
            override fun onSpanClick(widget: View?) {
                startFragment(WebViewExplorer("https://app.example/wrpage/static/terms_of_use/privacy.html"))
            }
        }
        privacyClickListener.setIsNeedUnderline(true)
        // The privacy span starts after the protocol text plus the splitter and ends at the total
        // length.
        spannableString.setSpan(privacyClickListener, userProtocolText.length + userProtocolSplitter.length,
                userProtocolText.length + userProtocolSplitter.length + userPrivacyText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        mAboutProtocolTextView.text = spannableString
        mAboutProtocolTextView.setMovementMethodDefault()
        initTopBar()
        // This resets the beta icon from the channel on each view creation, whatever a long press
        // set earlier.
        mBetaIcon.visibility = if (ChannelConfig.isBeta()) View.VISIBLE else View.GONE
        return view
    }

    /**
     * Produces "versionName.versionCode:channelId" when addBuildVersion is true, and only the
     * version name otherwise.
     */
    private fun setAppName(addBuildVersion: Boolean) {
        var versionStr: String? = null
        if (addBuildVersion) {
            val buildVersion: Int = AppConfig.getAppVersionCode()
            if (buildVersion.toString().isNotEmpty()) {
                versionStr = AppConfig.getAppVersion() + "." + buildVersion.toString() + ":" + ChannelConfig.getChannelId()
            }
        } else {
            versionStr = AppConfig.getAppVersion()
        }
        // If versionStr is still null, the label keeps whatever text it already had.
        versionStr?.let {
            mAppNameVersion.text = it
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The views are unbound after the superclass teardown, so nothing in this fragment should
        // touch them after onDestroy.
        WRKotlinKnife.unBind(this)
    }

    override fun render(action: Int) {
        // When an update is needed, the button shows the update prompt, becomes clickable and
        // records the check time; otherwise it shows the up-to-date text and is made unclickable.
        if (AppVersionUpdateHelper.isNeedUpdate()) {
            mVersionUpdateTextView.setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.account.R.color.black))
            mVersionUpdateTextView.text = context.resources
                    .getString(R.string.setting_about_update)
            mVersionUpdateTextView.isClickable = true
            // The check time is recorded on every render call that finds an update pending.
            AppVersionUpdateHelper.setUpdateAboutCheckTime()
            mVersionUpdateTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppVersionUpdateHelper.update(activity)
                    // Disabling the button stops a second tap from launching another update, and
                    // nothing in this class re-enables it.
                    mVersionUpdateTextView.isEnabled = false
                }
            })
        } else {
            mVersionUpdateTextView.isClickable = false
            mVersionUpdateTextView.setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.account.R.color.black))
            mVersionUpdateTextView.text = context.resources
                    .getString(R.string.setting_about_isnew)
        }
    }

    private fun initTopBar() {
        // The back button pops this fragment off the stack.
        mTopBar.addLeftBackImageButton().setOnClickListener { view -> popBackStack() }
        mTopBar.title = resources.getString(R.string.setting_about_title)
    }

    companion object {
        /**
         * This tag is used for the WRLog debug line written on each icon tap.
         */
        private val TAG = AboutFragment::class.java.simpleName
    }
}
