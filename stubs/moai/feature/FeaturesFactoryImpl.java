// Stand-in for the moai framework's FeaturesFactoryImpl (the maker's, not served; it is generated from the wrappers): written from the project's callers.
package moai.feature;

import moai.feature.wrapper.FeatureWrapper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of feature classes and their wrappers (the wrappers of src/main/java/moai/feature).
 * Classes are looked up by name when first needed, so a feature not in the build is left out.
 */
public class FeaturesFactoryImpl implements FeaturesFactory {
    static final String[][] TABLE = {
            {"com.tencent.calvaza.ds.AUTO_READ_SPEED_MAX", "moai.feature.AUTO_READ_SPEED_MAXWrapper"},
            {"com.tencent.calvaza.feature.ActivityBlack", "moai.feature.ActivityBlackWrapper"},
            {"com.tencent.calvaza.reader.util.monitor.FeatureCoordinateCheck", "moai.feature.FeatureCoordinateCheckWrapper"},
            {"com.tencent.calvaza.feature.Bonus", "moai.feature.BonusWrapper"},
            {"com.tencent.calvaza.feature.CanDeleteDefaultInventory", "moai.feature.CanDeleteDefaultInventoryWrapper"},
            {"com.tencent.calvaza.feature.ChargeType", "moai.feature.ChargeTypeWrapper"},
            {"com.tencent.calvaza.book.feature.ContinuedReadTimeLimit", "moai.feature.ContinuedReadTimeLimitWrapper"},
            {"com.tencent.calvaza.feature.DataDebug", "moai.feature.DataDebugWrapper"},
            {"com.tencent.calvaza.feature.FeatureActivityCardAnimationFreq", "moai.feature.FeatureActivityCardAnimationFreqWrapper"},
            {"com.tencent.calvaza.lecture.FeatureAlbumDownloadCacheSize", "moai.feature.FeatureAlbumDownloadCacheSizeWrapper"},
            {"com.tencent.calvaza.mp.FeatureAllowReadMode", "moai.feature.FeatureAllowReadModeWrapper"},
            {"com.tencent.calvaza.feature.network.FeatureAllowRequestCheckSSL", "moai.feature.FeatureAllowRequestCheckSSLWrapper"},
            {"com.tencent.calvaza.feature.app.FeatureAppCrashProtect", "moai.feature.FeatureAppCrashProtectWrapper"},
            {"com.tencent.calvaza.feature.app.FeatureAppDataFix", "moai.feature.FeatureAppDataFixWrapper"},
            {"com.tencent.calvaza.feature.FeatureAppLaunchProtect", "moai.feature.FeatureAppLaunchProtectWrapper"},
            {"com.tencent.calvaza.feature.FeatureAppTest", "moai.feature.FeatureAppTestWrapper"},
            {"com.tencent.calvaza.feature.FeatureAppUpgradeBeta", "moai.feature.FeatureAppUpgradeBetaWrapper"},
            {"com.tencent.calvaza.feature.FeatureAppUpgradeNoticeInterval", "moai.feature.FeatureAppUpgradeNoticeIntervalWrapper"},
            {"com.tencent.calvaza.feature.FeatureAppUpgradeNoticeTitle", "moai.feature.FeatureAppUpgradeNoticeTitleWrapper"},
            {"com.tencent.calvaza.feature.FeatureAppUpgradeNoticeWord", "moai.feature.FeatureAppUpgradeNoticeWordWrapper"},
            {"com.tencent.calvaza.feature.FeatureAppUpgradeOutNotice", "moai.feature.FeatureAppUpgradeOutNoticeWrapper"},
            {"com.tencent.calvaza.feature.FeatureAppUpgradeUpdateUrl", "moai.feature.FeatureAppUpgradeUpdateUrlWrapper"},
            {"com.tencent.calvaza.feature.FeatureAppUpgradeUrlType", "moai.feature.FeatureAppUpgradeUrlTypeWrapper"},
            {"com.tencent.calvaza.feature.FeatureAppUpgradeVersionCode", "moai.feature.FeatureAppUpgradeVersionCodeWrapper"},
            {"com.tencent.calvaza.feature.FeatureAudioWidgetUseSystemStyle", "moai.feature.FeatureAudioWidgetUseSystemStyleWrapper"},
            {"com.tencent.calvaza.feature.FeatureAutoReadReport", "moai.feature.FeatureAutoReadReportWrapper"},
            {"com.tencent.calvaza.audio.cache.FeatureBGM", "moai.feature.FeatureBGMWrapper"},
            {"com.tencent.calvaza.feature.imgloader.FeatureBitmapFilter", "moai.feature.FeatureBitmapFilterWrapper"},
            {"com.tencent.calvaza.clean.FeatureBookCleanerLeastCount", "moai.feature.FeatureBookCleanerLeastCountWrapper"},
            {"com.tencent.calvaza.clean.FeatureBookCleanerSwitch", "moai.feature.FeatureBookCleanerSwitchWrapper"},
            {"com.tencent.calvaza.clean.FeatureBookCleanerTime", "moai.feature.FeatureBookCleanerTimeWrapper"},
            {"com.tencent.calvaza.feature.book.FeatureBookMarkPosSign", "moai.feature.FeatureBookMarkPosSignWrapper"},
            {"com.tencent.calvaza.feature.FeatureBookStoreColor", "moai.feature.FeatureBookStoreColorWrapper"},
            {"com.tencent.calvaza.feature.FeatureBuyLauncherQrCode", "moai.feature.FeatureBuyLauncherQrCodeWrapper"},
            {"com.tencent.calvaza.feature.FeatureCertificationUrl", "moai.feature.FeatureCertificationUrlWrapper"},
            {"com.tencent.calvaza.feature.FeatureCheckErrorPage", "moai.feature.FeatureCheckErrorPageWrapper"},
            {"com.tencent.calvaza.feature.network.FeatureConnectTimeOutReport", "moai.feature.FeatureConnectTimeOutReportWrapper"},
            {"com.tencent.calvaza.util.nativecrash.FeatureCrashCatcher", "moai.feature.FeatureCrashCatcherWrapper"},
            {"com.tencent.calvaza.feature.app.FeatureDeviceIdReportInterval", "moai.feature.FeatureDeviceIdReportIntervalWrapper"},
            {"com.tencent.calvaza.audio.FeatureDisAllowContentType", "moai.feature.FeatureDisAllowContentTypeWrapper"},
            {"com.tencent.calvaza.feature.FeatureDoddleModeNeedMember", "moai.feature.FeatureDoddleModeNeedMemberWrapper"},
            {"com.tencent.calvaza.feature.FeatureDoddleModeTrailCount", "moai.feature.FeatureDoddleModeTrailCountWrapper"},
            {"com.tencent.calvaza.reader.container.touchHandler.FeatureEdgeClickTurnPage", "moai.feature.FeatureEdgeClickTurnPageWrapper"},
            {"com.tencent.calvaza.feature.FeatureEinkExcludeList", "moai.feature.FeatureEinkExcludeListWrapper"},
            {"com.tencent.calvaza.feature.FeatureEinkManufacturerList", "moai.feature.FeatureEinkManufacturerListWrapper"},
            {"com.tencent.calvaza.feature.FeatureEnableDoublePageRatio", "moai.feature.FeatureEnableDoublePageRatioWrapper"},
            {"com.tencent.calvaza.feature.FeatureEnableDoublePageScreenSize", "moai.feature.FeatureEnableDoublePageScreenSizeWrapper"},
            {"com.tencent.calvaza.exchange.model.FeatureExChangeShareUrl", "moai.feature.FeatureExChangeShareUrlWrapper"},
            {"com.tencent.calvaza.fm.FeatureFMAutoPlay", "moai.feature.FeatureFMAutoPlayWrapper"},
            {"com.tencent.calvaza.feature.FeatureFMBGMVolume", "moai.feature.FeatureFMBGMVolumeWrapper"},
            {"com.tencent.calvaza.feature.winwin.FeatureFeedBackTrack", "moai.feature.FeatureFeedBackTrackWrapper"},
            {"com.tencent.calvaza.translate.FeatureFetchTranslateInterval", "moai.feature.FeatureFetchTranslateIntervalWrapper"},
            {"com.tencent.calvaza.feature.membership.FeatureFirstMonthDiscount", "moai.feature.FeatureFirstMonthDiscountWrapper"},
            {"com.tencent.calvaza.feature.FeatureFirstNodeNoMargin", "moai.feature.FeatureFirstNodeNoMarginWrapper"},
            {"com.tencent.calvaza.push.feature.FeatureGapHeartBeatPeriod", "moai.feature.FeatureGapHeartBeatPeriodWrapper"},
            {"com.tencent.calvaza.push.feature.FeatureGapLogin", "moai.feature.FeatureGapLoginWrapper"},
            {"com.tencent.calvaza.feature.FeatureGuestToken", "moai.feature.FeatureGuestTokenWrapper"},
            {"com.tencent.calvaza.audio.FeatureHLSCache", "moai.feature.FeatureHLSCacheWrapper"},
            {"com.tencent.calvaza.feature.book.FeatureHighLightMail", "moai.feature.FeatureHighLightMailWrapper"},
            {"com.tencent.calvaza.feature.book.FeatureHighLightReadingBookTitle", "moai.feature.FeatureHighLightReadingBookTitleWrapper"},
            {"com.tencent.calvaza.feature.FeatureHtmlCardTest", "moai.feature.FeatureHtmlCardTestWrapper"},
            {"com.tencent.calvaza.feature.network.FeatureHttpBlackTime", "moai.feature.FeatureHttpBlackTimeWrapper"},
            {"com.tencent.calvaza.feature.network.FeatureHttpDNS3", "moai.feature.FeatureHttpDNS3Wrapper"},
            {"com.tencent.calvaza.feature.network.FeatureHttpReadTimeOut", "moai.feature.FeatureHttpReadTimeOutWrapper"},
            {"com.tencent.calvaza.feature.network.FeatureHttpTimeOut", "moai.feature.FeatureHttpTimeOutWrapper"},
            {"com.tencent.calvaza.feature.network.FeatureHttpsPicture", "moai.feature.FeatureHttpsPictureWrapper"},
            {"com.tencent.calvaza.feature.FeatureImportPhonePic", "moai.feature.FeatureImportPhonePicWrapper"},
            {"com.tencent.calvaza.tts.wxtts.FeatureInitPreloadDuration", "moai.feature.FeatureInitPreloadDurationWrapper"},
            {"com.tencent.calvaza.tts.wxtts.FeatureInitPreloadNumber", "moai.feature.FeatureInitPreloadNumberWrapper"},
            {"com.tencent.calvaza.feature.FeatureInkCover", "moai.feature.FeatureInkCoverWrapper"},
            {"com.tencent.calvaza.feature.invitefriend.FeatureInviteFriendCardMiniProgram", "moai.feature.FeatureInviteFriendCardMiniProgramWrapper"},
            {"com.tencent.calvaza.feature.invitefriend.FeatureInviteFriendDialogBookText", "moai.feature.FeatureInviteFriendDialogBookTextWrapper"},
            {"com.tencent.calvaza.feature.invitefriend.FeatureInviteFriendDialogLectureText", "moai.feature.FeatureInviteFriendDialogLectureTextWrapper"},
            {"com.tencent.calvaza.feature.invitefriend.FeatureInviteFriendLinkBookText", "moai.feature.FeatureInviteFriendLinkBookTextWrapper"},
            {"com.tencent.calvaza.feature.invitefriend.FeatureInviteFriendReaderText", "moai.feature.FeatureInviteFriendReaderTextWrapper"},
            {"com.tencent.calvaza.feature.book.FeatureIsActivityBlack", "moai.feature.FeatureIsActivityBlackWrapper"},
            {"com.tencent.calvaza.feature.FeatureJsApiDomainCheck", "moai.feature.FeatureJsApiDomainCheckWrapper"},
            {"com.tencent.calvaza.feature.FeatureJsVersion", "moai.feature.FeatureJsVersionWrapper"},
            {"com.tencent.calvaza.home.storyFeed.feature.FeatureKKAutoRefreshInterval", "moai.feature.FeatureKKAutoRefreshIntervalWrapper"},
            {"com.tencent.calvaza.feature.upgrade.FeatureKeyBoardUpgradeNoticeInterval", "moai.feature.FeatureKeyBoardUpgradeNoticeIntervalWrapper"},
            {"com.tencent.calvaza.feature.upgrade.FeatureKeyBoardUpgradeNoticeTitle", "moai.feature.FeatureKeyBoardUpgradeNoticeTitleWrapper"},
            {"com.tencent.calvaza.feature.upgrade.FeatureKeyBoardUpgradeNoticeWord", "moai.feature.FeatureKeyBoardUpgradeNoticeWordWrapper"},
            {"com.tencent.calvaza.feature.upgrade.FeatureKeyBoardUpgradeOutNotice", "moai.feature.FeatureKeyBoardUpgradeOutNoticeWrapper"},
            {"com.tencent.calvaza.feature.upgrade.FeatureKeyBoardUpgradePackageSize", "moai.feature.FeatureKeyBoardUpgradePackageSizeWrapper"},
            {"com.tencent.calvaza.feature.upgrade.FeatureKeyBoardUpgradeUpdateUrl", "moai.feature.FeatureKeyBoardUpgradeUpdateUrlWrapper"},
            {"com.tencent.calvaza.feature.upgrade.FeatureKeyBoardUpgradeVersionCode", "moai.feature.FeatureKeyBoardUpgradeVersionCodeWrapper"},
            {"com.tencent.calvaza.feature.upgrade.FeatureKeyBoardUpgradeVersionName", "moai.feature.FeatureKeyBoardUpgradeVersionNameWrapper"},
            {"com.tencent.calvaza.util.monitor.kill.FeatureKillMonitor", "moai.feature.FeatureKillMonitorWrapper"},
            {"com.tencent.calvaza.tts.wxtts.FeatureLeadingPreloadDuration", "moai.feature.FeatureLeadingPreloadDurationWrapper"},
            {"com.tencent.calvaza.lecture.FeatureLectureAutoPlay", "moai.feature.FeatureLectureAutoPlayWrapper"},
            {"com.tencent.calvaza.lecture.FeatureLectureCacheSize", "moai.feature.FeatureLectureCacheSizeWrapper"},
            {"com.tencent.calvaza.feature.FeatureLectureMaxTime", "moai.feature.FeatureLectureMaxTimeWrapper"},
            {"com.tencent.calvaza.feature.FeatureLectureMinTime", "moai.feature.FeatureLectureMinTimeWrapper"},
            {"com.tencent.calvaza.reader.container.touchHandler.FeatureLeftEdgeClickOffset", "moai.feature.FeatureLeftEdgeClickOffsetWrapper"},
            {"com.tencent.calvaza.feature.FeatureLocalDictionary", "moai.feature.FeatureLocalDictionaryWrapper"},
            {"com.tencent.calvaza.feature.network.FeatureLocalDns", "moai.feature.FeatureLocalDnsWrapper"},
            {"com.tencent.calvaza.feature.redpacket.FeatureMCardPacketDialogText", "moai.feature.FeatureMCardPacketDialogTextWrapper"},
            {"com.tencent.calvaza.mp.FeatureMPOverLoad", "moai.feature.FeatureMPOverLoadWrapper"},
            {"com.tencent.calvaza.feature.FeatureMaxReadingTimeInPad", "moai.feature.FeatureMaxReadingTimeInPadWrapper"},
            {"com.tencent.calvaza.feature.FeatureMaxReadingTime", "moai.feature.FeatureMaxReadingTimeWrapper"},
            {"com.tencent.calvaza.feature.membership.FeatureMemberShipCanGetFromNovelShare", "moai.feature.FeatureMemberShipCanGetFromNovelShareWrapper"},
            {"com.tencent.calvaza.feature.membership.FeatureMemberShipCardNovel", "moai.feature.FeatureMemberShipCardNovelWrapper"},
            {"com.tencent.calvaza.feature.membership.FeatureMemberShipReceiveH5Query", "moai.feature.FeatureMemberShipReceiveH5QueryWrapper"},
            {"com.tencent.calvaza.feature.membership.FeatureMemberShipReceiveTipsText", "moai.feature.FeatureMemberShipReceiveTipsTextWrapper"},
            {"com.tencent.calvaza.feature.membership.FeatureMemberShipShowBuy", "moai.feature.FeatureMemberShipShowBuyWrapper"},
            {"com.tencent.calvaza.feature.FeatureMergeMpNumberTTS", "moai.feature.FeatureMergeMpNumberTTSWrapper"},
            {"com.tencent.calvaza.feature.FeatureMinEnlargeWidth", "moai.feature.FeatureMinEnlargeWidthWrapper"},
            {"com.tencent.calvaza.feature.FeatureMinPageNoticeProgress", "moai.feature.FeatureMinPageNoticeProgressWrapper"},
            {"com.tencent.calvaza.feature.FeatureMobileExcludeList", "moai.feature.FeatureMobileExcludeListWrapper"},
            {"com.tencent.calvaza.feature.FeatureMobileManufacturerList", "moai.feature.FeatureMobileManufacturerListWrapper"},
            {"com.tencent.calvaza.feature.preload.FeatureMpCache", "moai.feature.FeatureMpCacheWrapper"},
            {"com.tencent.calvaza.officialarticle.fragment.FeatureMpFloatingTip", "moai.feature.FeatureMpFloatingTipWrapper"},
            {"com.tencent.calvaza.feature.FeatureMpMomentShare", "moai.feature.FeatureMpMomentShareWrapper"},
            {"com.tencent.calvaza.feature.FeatureMpReadMode", "moai.feature.FeatureMpReadModeWrapper"},
            {"com.tencent.calvaza.audio.FeatureNeedGain", "moai.feature.FeatureNeedGainWrapper"},
            {"com.tencent.calvaza.feature.imgloader.FeatureNeedLogImageSize", "moai.feature.FeatureNeedLogImageSizeWrapper"},
            {"com.tencent.calvaza.feature.network.FeatureNetWorkSerialCount", "moai.feature.FeatureNetWorkSerialCountWrapper"},
            {"com.tencent.calvaza.feature.osslog.FeatureNewReport", "moai.feature.FeatureNewReportWrapper"},
            {"com.tencent.calvaza.tts.wxtts.FeatureNewSegInfoCgi", "moai.feature.FeatureNewSegInfoCgiWrapper"},
            {"com.tencent.calvaza.feature.hotfix.FeatureNoPatchOs", "moai.feature.FeatureNoPatchOsWrapper"},
            {"com.tencent.calvaza.feature.FeatureNotDelayReleaseAudioTrack", "moai.feature.FeatureNotDelayReleaseAudioTrackWrapper"},
            {"com.tencent.calvaza.feature.hotfix.FeatureNotPatchBrand", "moai.feature.FeatureNotPatchBrandWrapper"},
            {"com.tencent.calvaza.feature.hotfix.FeatureNotPatchChannels", "moai.feature.FeatureNotPatchChannelsWrapper"},
            {"com.tencent.calvaza.feature.FeatureOfflineCalvazaTTSVoiceUseSelf", "moai.feature.FeatureOfflineCalvazaTTSVoiceUseSelfWrapper"},
            {"com.tencent.calvaza.feature.osslog.FeatureOsslog", "moai.feature.FeatureOsslogWrapper"},
            {"com.tencent.calvaza.feature.FeatureOtherDeviceOutNotice", "moai.feature.FeatureOtherDeviceOutNoticeWrapper"},
            {"com.tencent.calvaza.feature.FeatureOtherDeviceUpdateMessage", "moai.feature.FeatureOtherDeviceUpdateMessageWrapper"},
            {"com.tencent.calvaza.feature.FeatureOtherDeviceUpdateTitle", "moai.feature.FeatureOtherDeviceUpdateTitleWrapper"},
            {"com.tencent.calvaza.feature.FeatureOtherDeviceUpdateUrl", "moai.feature.FeatureOtherDeviceUpdateUrlWrapper"},
            {"com.tencent.calvaza.feature.FeatureOtherDeviceUpgradeNoticeInterval", "moai.feature.FeatureOtherDeviceUpgradeNoticeIntervalWrapper"},
            {"com.tencent.calvaza.feature.FeatureOtherDeviceUpgradeUrlType", "moai.feature.FeatureOtherDeviceUpgradeUrlTypeWrapper"},
            {"com.tencent.calvaza.feature.FeaturePTRCanReport", "moai.feature.FeaturePTRCanReportWrapper"},
            {"com.tencent.calvaza.feature.FeaturePTRRecordCount", "moai.feature.FeaturePTRRecordCountWrapper"},
            {"com.tencent.calvaza.feature.debug.FeaturePageSeparator", "moai.feature.FeaturePageSeparatorWrapper"},
            {"com.tencent.calvaza.book.FeaturePageTurnRecordCount", "moai.feature.FeaturePageTurnRecordCountWrapper"},
            {"com.tencent.calvaza.book.FeaturePageTurnRecordTime", "moai.feature.FeaturePageTurnRecordTimeWrapper"},
            {"com.tencent.calvaza.feature.hotfix.FeaturePatchRuleOr", "moai.feature.FeaturePatchRuleOrWrapper"},
            {"com.tencent.calvaza.rfix.FeaturePatchRule", "moai.feature.FeaturePatchRuleWrapper"},
            {"com.tencent.calvaza.feature.hotfix.FeaturePatchUrl", "moai.feature.FeaturePatchUrlWrapper"},
            {"com.tencent.calvaza.feature.FeaturePdfToEpubNeedMember", "moai.feature.FeaturePdfToEpubNeedMemberWrapper"},
            {"com.tencent.calvaza.feature.FeaturePenModeDebug", "moai.feature.FeaturePenModeDebugWrapper"},
            {"com.tencent.calvaza.book.preload.FeaturePreloadBook", "moai.feature.FeaturePreloadBookWrapper"},
            {"com.tencent.calvaza.book.preload.FeaturePreloadComic", "moai.feature.FeaturePreloadComicWrapper"},
            {"com.tencent.calvaza.tts.wxtts.FeaturePreloadDuration", "moai.feature.FeaturePreloadDurationWrapper"},
            {"com.tencent.calvaza.tts.wxtts.FeaturePreloadNumber", "moai.feature.FeaturePreloadNumberWrapper"},
            {"com.tencent.calvaza.feature.FeatureProgressPageGap", "moai.feature.FeatureProgressPageGapWrapper"},
            {"com.tencent.calvaza.feature.FeatureProgressPayPageGap", "moai.feature.FeatureProgressPayPageGapWrapper"},
            {"com.tencent.calvaza.feature.FeaturePullLog", "moai.feature.FeaturePullLogWrapper"},
            {"com.tencent.calvaza.push.feature.FeaturePushShowChannel", "moai.feature.FeaturePushShowChannelWrapper"},
            {"com.tencent.calvaza.mp.FeatureQQMusicAppId", "moai.feature.FeatureQQMusicAppIdWrapper"},
            {"com.tencent.calvaza.mp.FeatureQQMusicKey", "moai.feature.FeatureQQMusicKeyWrapper"},
            {"com.tencent.calvaza.feature.FeatureReactCrashLimit", "moai.feature.FeatureReactCrashLimitWrapper"},
            {"com.tencent.calvaza.feature.FeatureReactReportError", "moai.feature.FeatureReactReportErrorWrapper"},
            {"com.tencent.calvaza.feature.FeatureReadFunShow", "moai.feature.FeatureReadFunShowWrapper"},
            {"com.tencent.calvaza.feature.FeatureReadFundUrl", "moai.feature.FeatureReadFundUrlWrapper"},
            {"com.tencent.calvaza.feature.FeatureReadTimeExchange", "moai.feature.FeatureReadTimeExchangeWrapper"},
            {"com.tencent.calvaza.feature.review.FeatureReaderReviewPopupDebugView", "moai.feature.FeatureReaderReviewPopupDebugViewWrapper"},
            {"com.tencent.calvaza.feature.FeatureReceiveMembercardTip", "moai.feature.FeatureReceiveMembercardTipWrapper"},
            {"com.tencent.calvaza.feature.FeatureRecordUrlCount", "moai.feature.FeatureRecordUrlCountWrapper"},
            {"com.tencent.calvaza.feature.redpacket.FeatureRedPacketShareLinkText", "moai.feature.FeatureRedPacketShareLinkTextWrapper"},
            {"com.tencent.calvaza.feature.redpacket.FeatureRedPacketShareLink", "moai.feature.FeatureRedPacketShareLinkWrapper"},
            {"com.tencent.calvaza.translate.FeatureRemoveCSSErrorBook", "moai.feature.FeatureRemoveCSSErrorBookWrapper"},
            {"com.tencent.calvaza.report.FeatureReportLock", "moai.feature.FeatureReportLockWrapper"},
            {"com.tencent.calvaza.reader.util.FeatureReporterInterval", "moai.feature.FeatureReporterIntervalWrapper"},
            {"com.tencent.calvaza.report.FeatureResendKvInterval", "moai.feature.FeatureResendKvIntervalWrapper"},
            {"com.tencent.calvaza.report.FeatureResendOfflineInterval", "moai.feature.FeatureResendOfflineIntervalWrapper"},
            {"com.tencent.calvaza.feature.book.FeatureReviewCheck", "moai.feature.FeatureReviewCheckWrapper"},
            {"com.tencent.calvaza.feature.FeatureReviewOptimization", "moai.feature.FeatureReviewOptimizationWrapper"},
            {"com.tencent.calvaza.reader.container.touch.FeatureReviewRangeCross", "moai.feature.FeatureReviewRangeCrossWrapper"},
            {"com.tencent.calvaza.reader.container.touchHandler.FeatureRightEdgeClickOffset", "moai.feature.FeatureRightEdgeClickOffsetWrapper"},
            {"com.tencent.calvaza.util.rxutilies.FeatureRxCrashMonitor", "moai.feature.FeatureRxCrashMonitorWrapper"},
            {"com.tencent.calvaza.feature.network.FeatureSSLSocketFactory", "moai.feature.FeatureSSLSocketFactoryWrapper"},
            {"com.tencent.calvaza.feature.FeatureServerTimeMaxOffset", "moai.feature.FeatureServerTimeMaxOffsetWrapper"},
            {"com.tencent.calvaza.gift.FeatureShakeGift", "moai.feature.FeatureShakeGiftWrapper"},
            {"com.tencent.calvaza.feature.FeatureShareAbstract2Wechat", "moai.feature.FeatureShareAbstract2WechatWrapper"},
            {"com.tencent.calvaza.feature.FeatureShareBook2WechatForMemberCard", "moai.feature.FeatureShareBook2WechatForMemberCardWrapper"},
            {"com.tencent.calvaza.feature.FeatureShareBook2Wechat", "moai.feature.FeatureShareBook2WechatWrapper"},
            {"com.tencent.calvaza.feature.FeatureShareBookReviewToMiniProgram", "moai.feature.FeatureShareBookReviewToMiniProgramWrapper"},
            {"com.tencent.calvaza.feature.FeatureShareChapter2Wechat", "moai.feature.FeatureShareChapter2WechatWrapper"},
            {"com.tencent.calvaza.gift.FeatureShareGiftToMiniProgram", "moai.feature.FeatureShareGiftToMiniProgramWrapper"},
            {"com.tencent.calvaza.feature.invitefriend.FeatureShareInviteLockMiniProgram", "moai.feature.FeatureShareInviteLockMiniProgramWrapper"},
            {"com.tencent.calvaza.feature.redpacket.FeatureShareMCardPacketMiniProgram", "moai.feature.FeatureShareMCardPacketMiniProgramWrapper"},
            {"com.tencent.calvaza.feature.FeatureShareMpType", "moai.feature.FeatureShareMpTypeWrapper"},
            {"com.tencent.calvaza.feature.redpacket.FeatureSharePacketMiniProgram", "moai.feature.FeatureSharePacketMiniProgramWrapper"},
            {"com.tencent.calvaza.feature.FeatureShareProfileToMiniProgram", "moai.feature.FeatureShareProfileToMiniProgramWrapper"},
            {"com.tencent.calvaza.feature.FeatureShareToWXTarget", "moai.feature.FeatureShareToWXTargetWrapper"},
            {"com.tencent.calvaza.feature.FeatureShelfCoverAnimation", "moai.feature.FeatureShelfCoverAnimationWrapper"},
            {"com.tencent.calvaza.app.aidl.FeatureAIDLDB", "moai.feature.FeatureAIDLDBWrapper"},
            {"com.tencent.calvaza.bookshelf.model.FeatureShelfMaxCount", "moai.feature.FeatureShelfMaxCountWrapper"},
            {"com.tencent.calvaza.reader.util.FeatureShortReadFirst", "moai.feature.FeatureShortReadFirstWrapper"},
            {"com.tencent.calvaza.reader.util.FeatureShortReadSecond", "moai.feature.FeatureShortReadSecondWrapper"},
            {"com.tencent.calvaza.feature.FeatureShowArticleBookShare", "moai.feature.FeatureShowArticleBookShareWrapper"},
            {"com.tencent.calvaza.feature.book.FeatureShowAutoBuyDialog", "moai.feature.FeatureShowAutoBuyDialogWrapper"},
            {"com.tencent.calvaza.feature.FeatureShowLectureScan", "moai.feature.FeatureShowLectureScanWrapper"},
            {"com.tencent.calvaza.feature.FeatureShowNotificationInBackground", "moai.feature.FeatureShowNotificationInBackgroundWrapper"},
            {"com.tencent.calvaza.feature.FeatureStoryFeedDebug", "moai.feature.FeatureStoryFeedDebugWrapper"},
            {"com.tencent.calvaza.feature.FeatureStoryMinReadTime", "moai.feature.FeatureStoryMinReadTimeWrapper"},
            {"com.tencent.calvaza.feature.FeatureStorySeed", "moai.feature.FeatureStorySeedWrapper"},
            {"com.tencent.calvaza.feature.network.FeatureSvrEnableIPv6", "moai.feature.FeatureSvrEnableIPv6Wrapper"},
            {"com.tencent.calvaza.ds.tts.FeatureTTSAlertVoiceData", "moai.feature.FeatureTTSAlertVoiceDataWrapper"},
            {"com.tencent.calvaza.ds.FeatureTTSLoudNormIgnoreCrop", "moai.feature.FeatureTTSLoudNormIgnoreCropWrapper"},
            {"com.tencent.calvaza.ds.FeatureTTSLoudNormOpen", "moai.feature.FeatureTTSLoudNormOpenWrapper"},
            {"com.tencent.calvaza.ds.FeatureTTSLoudNormTargetIFemale", "moai.feature.FeatureTTSLoudNormTargetIFemaleWrapper"},
            {"com.tencent.calvaza.ds.FeatureTTSLoudNormTargetIMale", "moai.feature.FeatureTTSLoudNormTargetIMaleWrapper"},
            {"com.tencent.calvaza.ds.FeatureTTSLoudNormTargetLra", "moai.feature.FeatureTTSLoudNormTargetLraWrapper"},
            {"com.tencent.calvaza.ds.FeatureTTSLoudNormTargetTp", "moai.feature.FeatureTTSLoudNormTargetTpWrapper"},
            {"com.tencent.calvaza.feature.FeatureTTSReadState", "moai.feature.FeatureTTSReadStateWrapper"},
            {"com.tencent.calvaza.feature.debug.FeatureTestVid", "moai.feature.FeatureTestVidWrapper"},
            {"com.tencent.calvaza.feature.redpacket.FeatureTimeExchangeMiniProgram", "moai.feature.FeatureTimeExchangeMiniProgramWrapper"},
            {"com.tencent.calvaza.audio.FeatureUpload", "moai.feature.FeatureUploadWrapper"},
            {"com.tencent.calvaza.feature.FeatureWXShareBitmapLimit", "moai.feature.FeatureWXShareBitmapLimitWrapper"},
            {"com.tencent.calvaza.feature.winwin.FeatureWinWinMaxReceive", "moai.feature.FeatureWinWinMaxReceiveWrapper"},
            {"com.tencent.calvaza.feature.winwin.FeatureWinWinShareLinkText", "moai.feature.FeatureWinWinShareLinkTextWrapper"},
            {"com.tencent.calvaza.feature.winwin.FeatureWinWinShareLink", "moai.feature.FeatureWinWinShareLinkWrapper"},
            {"com.tencent.calvaza.feature.winwin.FeatureWinWinUseH5", "moai.feature.FeatureWinWinUseH5Wrapper"},
            {"com.tencent.calvaza.push.feature.FeatureXGPush", "moai.feature.FeatureXGPushWrapper"},
            {"com.tencent.calvaza.feature.debug.GCMonitor", "moai.feature.GCMonitorWrapper"},
            {"com.tencent.calvaza.feature.InviteFriendReward", "moai.feature.InviteFriendRewardWrapper"},
            {"com.tencent.calvaza.feature.InviteFriendToWechatTimeLine", "moai.feature.InviteFriendToWechatTimeLineWrapper"},
            {"com.tencent.calvaza.feature.LogcatLineFeature", "moai.feature.LogcatLineFeatureWrapper"},
            {"com.tencent.calvaza.feature.MidasSandbox", "moai.feature.MidasSandboxWrapper"},
            {"com.tencent.calvaza.feature.OssBroadcast", "moai.feature.OssBroadcastWrapper"},
            {"com.tencent.calvaza.feature.PreloadLectureBookContent", "moai.feature.PreloadLectureBookContentWrapper"},
            {"com.tencent.calvaza.feature.network.ServiceEndPoint", "moai.feature.ServiceEndPointWrapper"},
            {"com.tencent.calvaza.feature.ShortenBookStorageClean", "moai.feature.ShortenBookStorageCleanWrapper"},
            {"com.tencent.calvaza.feature.ShowShelfSearch", "moai.feature.ShowShelfSearchWrapper"},
            {"com.tencent.calvaza.push.syncadapter.SyncAdapterInterval", "moai.feature.SyncAdapterIntervalWrapper"},
            {"com.tencent.calvaza.feature.network.TCPOptimization", "moai.feature.TCPOptimizationWrapper"},
            {"com.tencent.calvaza.feature.review.UIDebug", "moai.feature.UIDebugWrapper"},
            {"com.tencent.calvaza.feature.review.WonderfulReviewListOrder", "moai.feature.WonderfulReviewListOrderWrapper"},
            // switches the code reads whose wrappers the first commit lacks (keys and defaults worked out from the callers)
            {"com.tencent.calvaza.feature.FeatureVivoNotDelayReleaseAudioTrack", "moai.feature.FeatureVivoNotDelayReleaseAudioTrackWrapper"},
            {"com.tencent.calvaza.feature.PowerOffSetting", "moai.feature.PowerOffSettingWrapper"},
            {"com.tencent.calvaza.feature.network.Https", "moai.feature.HttpsWrapper"},
            {"com.tencent.calvaza.feature.network.LogLevel", "moai.feature.LogLevelWrapper"},
            {"com.tencent.calvaza.audio.cache.FeatureTinyFile", "moai.feature.FeatureTinyFileWrapper"},
            {"com.tencent.calvaza.feature.FeatureUIMonitor", "moai.feature.FeatureUIMonitorWrapper"},
            {"com.tencent.calvaza.push.feature.IgnorePushClearBadge", "moai.feature.IgnorePushClearBadgeWrapper"},
            {"com.tencent.calvaza.push.feature.NoPushIntervalFeature", "moai.feature.NoPushIntervalFeatureWrapper"},
            {"com.tencent.calvaza.push.feature.PushDelayReportFeature", "moai.feature.PushDelayReportFeatureWrapper"},
            {"com.tencent.calvaza.push.feature.PushOssUpload", "moai.feature.PushOssUploadWrapper"},
            {"com.tencent.calvaza.util.pushopen.FeatureForceOpen", "moai.feature.FeatureForceOpenWrapper"},
            {"com.tencent.calvaza.util.pushopen.FeatureOpenSubscriptionPush", "moai.feature.FeatureOpenSubscriptionPushWrapper"},
            {"com.tencent.calvaza.util.pushopen.FeatureOpenToBeContinuedPush", "moai.feature.FeatureOpenToBeContinuedPushWrapper"},
            {"com.tencent.calvaza.feature.debug.ReportInstant", "moai.feature.ReportInstantWrapper"},
            {"com.tencent.calvaza.offline.model.MinDownloadSpaceFeature", "moai.feature.MinDownloadSpaceFeatureWrapper"},
            {"com.tencent.calvaza.feature.FeatureLimitFreeBookRemindOrdinal", "moai.feature.FeatureLimitFreeBookRemindOrdinalWrapper"},
            {"com.tencent.calvaza.feature.FeatureUserPrivacyVersion", "moai.feature.FeatureUserPrivacyVersionWrapper"},
            {"com.tencent.calvaza.feature.FeatureBuyRedPacket", "moai.feature.FeatureBuyRedPacketWrapper"},
            {"com.tencent.calvaza.feature.FeatureColumnReviewCheckLecture", "moai.feature.FeatureColumnReviewCheckLectureWrapper"},
            {"com.tencent.calvaza.feature.FeatureColumnReviewCheckMode", "moai.feature.FeatureColumnReviewCheckModeWrapper"},
            {"com.tencent.calvaza.feature.FeatureColumnReviewCheckRead", "moai.feature.FeatureColumnReviewCheckReadWrapper"},
            {"com.tencent.calvaza.feature.FeatureDirectToReadBook", "moai.feature.FeatureDirectToReadBookWrapper"},
            {"com.tencent.calvaza.feature.FeatureForcedRefreshReview", "moai.feature.FeatureForcedRefreshReviewWrapper"},
            {"com.tencent.calvaza.lecture.FeatureLectureUseMoney", "moai.feature.FeatureLectureUseMoneyWrapper"},
            {"com.tencent.calvaza.feature.membership.FeatureMemberShipBuyTips", "moai.feature.FeatureMemberShipBuyTipsWrapper"},
            {"com.tencent.calvaza.profile.FeatureProFileSignLink", "moai.feature.FeatureProFileSignLinkWrapper"},
            {"com.tencent.calvaza.feature.FeatureShareBookToMiniProgram", "moai.feature.FeatureShareBookToMiniProgramWrapper"},
            {"com.tencent.calvaza.feature.FeatureTimeOffRepeatTime", "moai.feature.FeatureTimeOffRepeatTimeWrapper"},
            {"com.tencent.calvaza.feature.FeatureTimelineRecommendStyle", "moai.feature.FeatureTimelineRecommendStyleWrapper"},
            {"com.tencent.calvaza.feature.FeatureTtsOfflineResource", "moai.feature.FeatureTtsOfflineResourceWrapper"},
            {"com.tencent.calvaza.feature.FeatureTtsOfflineResourceMap", "moai.feature.FeatureTtsOfflineResourceMapWrapper"},
            {"com.tencent.calvaza.feature.FeatureUpdateBookInfoReload", "moai.feature.FeatureUpdateBookInfoReloadWrapper"},
            {"com.tencent.calvaza.feature.FeatureUploadTtsNeedMember", "moai.feature.FeatureUploadTtsNeedMemberWrapper"},
            {"com.tencent.calvaza.feature.FeatureUseNewPageContainer", "moai.feature.FeatureUseNewPageContainerWrapper"},
            {"com.tencent.calvaza.feature.FeatureVerticalPaging", "moai.feature.FeatureVerticalPagingWrapper"},
            {"com.tencent.calvaza.feature.InviteFriendAtMyAccount", "moai.feature.InviteFriendAtMyAccountWrapper"},
            {"com.tencent.calvaza.feature.debug.ReadingGrid", "moai.feature.ReadingGridWrapper"},
            {"com.tencent.calvaza.book.feature.ReadingTimeAcceleration", "moai.feature.ReadingTimeAccelerationWrapper"},
            {"com.tencent.calvaza.feature.book.ReviewSummary", "moai.feature.ReviewSummaryWrapper"},
            {"com.tencent.calvaza.feature.ShowTimelineMPInfo", "moai.feature.ShowTimelineMPInfoWrapper"},
    };

    private volatile Map<Class<? extends Feature>, String> mWrappers;
    private volatile List<Class<? extends Feature>> mFeatures;

    @SuppressWarnings("unchecked")
    private void load() {
        if (mWrappers != null) {
            return;
        }
        synchronized (this) {
            if (mWrappers != null) {
                return;
            }
            Map<Class<? extends Feature>, String> map = new HashMap<Class<? extends Feature>, String>();
            List<Class<? extends Feature>> list = new ArrayList<Class<? extends Feature>>();
            ClassLoader loader = FeaturesFactoryImpl.class.getClassLoader();
            for (String[] row : TABLE) {
                try {
                    Class<?> cls = Class.forName(row[0], false, loader);
                    if (Feature.class.isAssignableFrom(cls)) {
                        map.put((Class<? extends Feature>) cls, row[1]);
                        list.add((Class<? extends Feature>) cls);
                    }
                } catch (ClassNotFoundException | LinkageError e) {
                    // not in this build
                }
            }
            mFeatures = Collections.unmodifiableList(list);
            mWrappers = map;
        }
    }

    @Override
    public FeatureWrapper<?, ?> create(Class<? extends Feature> featureClass, FeatureStorage storage) {
        load();
        String wrapper = mWrappers.get(featureClass);
        return wrapper == null ? null : construct(wrapper, featureClass, storage);
    }

    @Override
    public List<Class<? extends Feature>> features() {
        load();
        return mFeatures;
    }

    /** new Wrapper(storage, featureClass), or null when there is no such wrapper. */
    static FeatureWrapper<?, ?> construct(String wrapperName, Class<?> featureClass, FeatureStorage storage) {
        try {
            Class<?> cls = Class.forName(wrapperName, true, FeaturesFactoryImpl.class.getClassLoader());
            if (!FeatureWrapper.class.isAssignableFrom(cls)) {
                return null;
            }
            Constructor<?> ctor = cls.getDeclaredConstructor(FeatureStorage.class, Class.class);
            ctor.setAccessible(true);
            return (FeatureWrapper<?, ?>) ctor.newInstance(storage, featureClass);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return null;
        } catch (Exception e) {
            throw new IllegalStateException("cannot make " + wrapperName, e);
        }
    }
}
