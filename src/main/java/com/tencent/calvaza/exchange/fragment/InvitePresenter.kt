package com.tencent.calvaza.exchange.fragment

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.exchange.InviteFriendCommonHelper
import com.tencent.calvaza.feature.invitefriend.FeatureInviteFriendCardMiniProgram
import com.tencent.calvaza.util.action.FragmentProvider
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WeTeX

import java.util.concurrent.TimeUnit

import moai.feature.Features

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Default invite-to-WeChat behaviour for screens that hold the url and reset state. inviteToWX
 * resolves the share url through generateUrl and caches it in url. It then starts a timer that
 * clears the url and loads a share image: a remote cover for the friend mini-program card,
 * otherwise the bundled logo. It emits true when the bitmap is non-null and an error otherwise.
 * Loading runs on the background scheduler, and the final check runs on the main thread.
 */
interface InvitePresenter : FragmentProvider {
    var url :String?
    fun inviteToWX(context: Context, isToFriend:Boolean):Observable<Boolean>{
        return InviteFriendCommonHelper.generateUrl(context,url)
                .flatMap {
                    this.url = it
                    WRLog.log(Log.INFO,"InvitePresenter","url:"+url)
                    resetUrl()
                    // An empty url after generation ends the stream with an error instead of
                    // sharing a blank link.
                    if(url.isNullOrEmpty()){
                        Observable.error(IllegalStateException("check network fail" ) )
                    }else{
                        // The remote cover is used only when sharing to a friend and the
                        // mini-program feature is on.
                        if(isToFriend && (Features.get(FeatureInviteFriendCardMiniProgram::class.java))){
                            val bitmap = WeTeX.WTImageLoader.getBitmap(null, "https://cdn.example/cover/reader_share.png")
                            Observable.just(bitmap)

                        }else{
                            Observable.just(BitmapFactory.decodeResource(context.resources, R.drawable.logo_for_share))
                        }
                    }
                }.subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread())
                .flatMap { if(it != null)Observable.just(true) else Observable.error(Exception("bitmap is null"))}
    }
    /**
     * True while a clearing timer is pending; the implementer supplies its storage.
     */
    var reset:Boolean
    // clears the cached url after 60 seconds
    private fun resetUrl(){
        // The flag keeps repeated invites within the minute from stacking timers. delay without a
        // scheduler fires on Rx's computation scheduler, so url is cleared from that thread.
        if(!reset){
            reset = true
            Observable.just(null)
                    .delay(60, TimeUnit.SECONDS)
                    .subscribe {
                        url = null
                        reset = false
                    }
        }
    }
}
