/*
 * Builds the text and URL used to invite friends. generateUrl either wraps a url it is given or
 * fetches invite info and fills shareUrl's template with reading time, sender vid, finished-book
 * count, exchanged money and up to three recent books. As a side effect it sets
 * shareInviteFriendTitle from the day count since registration. Both branches pass through
 * NetworkUtil.checkNetWork. shareTitle is computed once, on first use of the object, from the
 * account logged in then.
 */
package com.tencent.calvaza.exchange

import android.content.Context

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.model.AccountService
import com.tencent.calvaza.exchange.model.FeatureExChangeShareUrl
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.user.UserHelper

import java.util.Calendar

import kotlin.math.min

import moai.feature.Features

import rx.Observable

object InviteFriendCommonHelper {
	const val miniProgramShareMsg = "我很喜欢微信读书%s，也推荐给你"
	const val shareMsg: String = "很喜欢微信读书，也推荐给你"

	/**
	 * registTime is in seconds. The gap to today's local midnight is rounded up to whole days and
	 * 1 is added, so a registration since midnight gives 1, and one 36 hours before midnight gives
	 * ceil(1.5)+1 = 3.
	 */
	fun getDaysFromRegist(registTime:Long):Int {
		val today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY , 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		val todayDate = today.time;
		var day = 0;
		if (todayDate.getTime() > registTime.times(1000)){
			val registDate = (todayDate.getTime() - registTime.times(1000)).toDouble();
			day =  Math.ceil(registDate/(1000*60*60*24)).toInt();
		}
		return day + 1;
	}

	var shareTitle: String = UserHelper.getUserNameShowForMySelf(AccountManager.getInstance().currentLoginAccount)+"邀请你一起读书"

	var shareInviteFriendTitle: String = ""

	fun generateUrl(context: Context?, url: String?):Observable<String>{
		return if (url.isNullOrEmpty()){
			NetworkUtil.checkNetWork(WRKotlinService.of(AccountService::class.java).getInviteInfo()
					.map {
						val books = it.recentReadingBooks
						val sb = StringBuilder()
						val bookSize = books.size
						// at most the first three recently read books
						for(index in 0 until min(3, bookSize) ){
							sb.append(books[index]).append(",")
						}
						// Drops the trailing comma; with no recent books bookIds stays empty.
						if(sb.isNotEmpty()){
							sb.deleteCharAt(sb.length-1)
						}
						// A registTime of 0 or less leaves shareInviteFriendTitle as it was.
						if(it.registTime > 0){
							shareInviteFriendTitle = String.format("使用微信读书的第%d天，我决定邀请你一起阅读", getDaysFromRegist(it.registTime))

						}
						// Arguments fill the positional slots %1 to %5 in order: time, senderId,
						// bookCount, weibi, bookIds.
						String.format(shareUrl, it.totalReadingTime.toString(),
								AccountManager.getInstance().currentLoginAccountVid, it.finishedBookCount.toString(),
								it.exchangedMoney.toString(), sb.toString())
					})
		}else{
			NetworkUtil.checkNetWork(Observable.just(url))
		}
	}
	/**
	 * The feature is read on every access, so a changed base URL shows up without a restart.
	 */
	val shareUrl: String
		get(){
			var shareUrl = Features.get<Any>(FeatureExChangeShareUrl::class.java).toString() + "?time=%1\$s&senderId=%2\$s&bookCount=%3\$s&weibi=%4\$s&bookIds=%5\$s"
			return shareUrl
		}

}
