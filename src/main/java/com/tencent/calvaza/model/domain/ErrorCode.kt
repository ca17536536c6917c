/*
 * Holds the numeric result codes as compile-time Int constants, so callers compare a returned code
 * against a named value instead of a bare number. Every value is negative, and no two constants
 * share a value. Apart from ErrorBeg at -2000 and ErrorEnd at -3000, each lies between -2001 and
 * -2998. Names with a shared prefix mostly sit in shared numeric runs, but declaration order does
 * not follow value. Because const val is inlined at each use site, changing a number here only
 * reaches code that is recompiled.
 */
package com.tencent.calvaza.model.domain

object ErrorCode {
    /**
     * Despite its Err prefix, -2123 falls in the -2111 to -2123 run of Pay balance codes declared
     * further down, so search by value as well as by name.
     */
    const val ErrPayMemberCardNotEnough: Int = -2123

    const val ErrorReadFundAlreadyObtained: Int = -2880

    const val ErrorMissImg: Int = -2700

    const val ErrorReject: Int = -2701

    const val ErrorUserForbidChat: Int = -2704

    /**
     * These entries, with ErrorLimitFreeNoQualified below, take -2650 to -2657 plus -2666, listed
     * out of numeric order.
     */
    const val ErrorGenerateGiftErr: Int = -2654

    const val ErrorLimitCount: Int = -2653

    const val ErrorSelfReceive: Int = -2655

    const val ErrorActivityEnd: Int = -2656

    const val ErrorGiftBagReceived: Int = -2657

    const val ErrorLimitFreeNoQualified: Int = -2666

    const val ErrorInvalidSelfAssist: Int = -2652

    const val ErrorInvalidAssistCount: Int = -2650

    const val ErrorInvalidPromoBook: Int = -2651

    /**
     * These entries, -2539 to -2542, and -2536 to -2538 just below, extend the run that starts at
     * ErrorRemoteFail, -2500, although they are declared earlier.
     */
    const val ErrorXingeErr: Int = -2539

    const val ErrorPosConvertErr: Int = -2540

    const val ErrorHTMLToTextErr: Int = -2541

    const val ErrorGetAbstractErr: Int = -2542

    const val ErrorNoUpdate: Int = -2536

    const val ErrorSetColumnFail: Int = -2537

    const val ErrorPreSellBook: Int = -2538

    const val ErrorUserInfoFail: Int = -2061

    const val ErrorOverLimit: Int = -2051

    const val ErrorVidBlacked: Int = -2050

    const val ErrorNeedVerify: Int = -2041

    const val ErrorAuth: Int = -2013

    const val ErrorSessionTimeout: Int = -2012

    const val ErrorGenSkey: Int = -2011

    const val ErrorNoVid: Int = -2010

    const val ErrorInvalidPrice: Int = -2009

    const val ErrorInvalidBookid: Int = -2008

    const val ErrorInvalidJson: Int = -2007

    const val ErrorInvalidOpenid: Int = -2006

    const val ErrorInvalidSkey: Int = -2005

    const val ErrorInvalidVid: Int = -2004

    const val ErrorInvalidParam: Int = -2003

    const val ErrorUndone: Int = -2002

    /**
     * -2014 to -2018 follow -2002 here, while ErrorPwd, -2015, is declared much later, so the low
     * -2000s are scattered across the object.
     */
    const val ErrorOverFreq: Int = -2014

    const val ErrorSvrReadOnly: Int = -2016

    const val ErrorVidReadOnly: Int = -2017

    const val ErrorAppVersionOut: Int = -2018

    /**
     * -2020 to -2029 form one run of storage and server failure codes; ErrorPaySvrFail, -2027,
     * belongs to it but is declared further down.
     */
    const val ErrorStrkvFail: Int = -2023

    const val ErrorSQLExecFail: Int = -2022

    const val ErrorSQLTruncated: Int = -2021

    const val ErrorConnFail: Int = -2020

    const val ErrorAccountSvrFail: Int = -2026

    const val ErrorKvFail: Int = -2028

    const val ErrorOtherSvrFail: Int = -2029

    const val ErrorBookSvrFail: Int = -2024

    const val ErrorStoreSvrFail: Int = -2025

    const val ErrorNoMark: Int = -2034

    const val ErrorNoComment: Int = -2035

    const val ErrorNoBookInventory: Int = -2037

    const val ErrorPayPriceChanged: Int = -2281

    /**
     * ErrorUnknown is -2001, which differs from ErrorUnknow at -2522 and ErrorPayUnknown at -2299;
     * the names differ only by a letter or a prefix, so choose by the value the caller expects.
     */
    const val ErrorUnknown: Int = -2001

    /**
     * ErrorBeg, -2000, is one above the highest other code, -2001, and ErrorEnd, -3000, is below
     * the lowest, -2998, so a test such as code < ErrorBeg && code > ErrorEnd accepts every other
     * constant here.
     */
    const val ErrorBeg: Int = -2000

    const val ErrorPaySvrFail: Int = -2027

    const val ErrorWeChatConnect: Int = -2081

    const val ErrorAccountAlreadyDeleted: Int = -2997

    const val ErrorEnd: Int = -3000

    const val ErrorkvTypeErr: Int = -2523

    const val ErrorUnknow: Int = -2522

    const val ErrorStatFileFail: Int = -2519

    const val ErrorFileContent: Int = -2518

    const val ErrorNotArray: Int = -2517

    const val ErrorNotLoadFile: Int = -2516

    const val ErrorLoadFile: Int = -2513

    const val ErrorGetInfo: Int = -2515

    const val ErrorFileOutTime: Int = -2514

    const val ErrorUnknownArgs: Int = -2512

    const val ErrorOpenFile: Int = -2510

    const val ErrorWriteFile: Int = -2511

    /**
     * With the entries above, this run covers every value from -2500 to -2542 with no gap, so a
     * further code in this run needs a value beyond -2542.
     */
    const val ErrorRemoteFail: Int = -2500

    const val ErrorHttpDownload: Int = -2506

    const val ErrorFileNotExist: Int = -2507

    const val ErrorDbOpErr: Int = -2501

    const val ErrorParseFail: Int = -2502

    const val ErrorArgsErr: Int = -2505

    const val ErrorArgsMiss: Int = -2503

    const val ErrorTypeErr: Int = -2504

    const val ErrorConvert: Int = -2508

    const val ErrorDocNotObejct: Int = -2509

    const val ErrorParseCss: Int = -2525

    const val ErrorDBNoUpdate: Int = -2521

    const val ErrorChapSzNotMatch: Int = -2520

    /**
     * ErrorZipFail, -2062, and ErrorZipOp, -2526, are separate codes, so a check against one never
     * matches the other.
     */
    const val ErrorZipFail: Int = -2062

    const val ErrorEmail: Int = -2603

    const val ErrorEmailFormat: Int = -2602

    const val ErrorForgetSendMail: Int = -2600

    const val ErrorCheckTokenFail: Int = -2601

    const val ErrorInvalidToken: Int = -2054

    const val ErrorParseXML: Int = -2528

    const val ErrorPosTrans: Int = -2529

    const val ErrorUidNotFound: Int = -2530

    const val ErrorBookRunning: Int = -2531

    const val ErrorSerilizeStr: Int = -2532

    const val ErrorInvalidBookInfo: Int = -2533

    const val ErrorNoChapterInData: Int = -2534

    const val ErrorCheckLevel: Int = -2535

    const val ErrorHTMLOP: Int = -2527

    const val ErrorZipOp: Int = -2526

    const val ErrorEpubDownloadErr: Int = -2524

    /**
     * The review codes take -2301 to -2307, with -2303 declared after -2304.
     */
    const val ErrorReviewUid: Int = -2301

    const val ErrorReviewNotFound: Int = -2302

    const val ErrorReviewRefactorFail: Int = -2304

    const val ErrorReviewDeleted: Int = -2303

    const val ErrorReviewFljBlock: Int = -2305

    const val ErrorReviewTooLarge: Int = -2306

    const val ErrorReviewInfoCorrupted: Int = -2307

    const val ErrorCouponUsed: Int = -2290

    const val ErrorNotFriend: Int = -2060

    const val ErrorSensitiveWord: Int = -2053

    const val ErrorBookmarkUid: Int = -2351

    const val ErrorBookmarkNotFound: Int = -2352

    const val ErrorPwd: Int = -2015

    const val ErrorNoBook: Int = -2030

    const val ErrorNoReview: Int = -2031

    const val ErrorNoRate: Int = -2032

    /**
     * The gift codes fill -2241 to -2250 with no gap.
     */
    const val ErrorPayGiftNotExpireError: Int = -2249

    const val ErrorPayGiftFreeBookError: Int = -2250

    const val ErrorPayGiftRefunding: Int = -2248

    const val ErrorPayGiftNotPaid: Int = -2247

    const val ErrorPayGiftIdError: Int = -2246

    const val ErrorPayGiftRecvAlready: Int = -2245

    const val ErrorPayGiftRecvOut: Int = -2244

    const val ErrorPayGiftPayError: Int = -2243

    const val ErrorPayGiftExpireError: Int = -2242

    const val ErrorPayGiftDataError: Int = -2241

    /**
     * The book purchase codes take -2201 to -2207, and ErrorPayNoBillno, -2208, declared further
     * down, continues the run.
     */
    const val ErrorPayLimitFreeBook: Int = -2207

    const val ErrorPayFreeBook: Int = -2206

    const val ErrorPayFetchNotEntireBook: Int = -2205

    const val ErrorPayFetchBookPrice: Int = -2204

    const val ErrorPayBookNotExist: Int = -2203

    const val ErrorPayBookPaidAlready: Int = -2202

    const val ErrorPayPayingBook: Int = -2201

    /**
     * The chapter purchase codes fill -2221 to -2229, declared out of numeric order.
     */
    const val ErrorPayChapterPriceLack: Int = -2226

    const val ErrorPayChapterFree: Int = -2224

    const val ErrorPayChapterIdsNull: Int = -2222

    const val ErrorPayChapterAutoPayDisable: Int = -2223

    const val ErrorPayChaptersAllBoughtAlready: Int = -2228

    const val ErrorPayChapterPriceEntireBook: Int = -2225

    const val ErrorPayChaptersPartBoughtAlready: Int = -2227

    const val ErrorPayChaptersAutoPayClosed: Int = -2229

    const val ErrorPayChaptersPaying: Int = -2221

    /**
     * Together with ErrorPayPriceChanged, -2281, declared earlier, these take -2281 to -2285,
     * -2288 and -2299, and ErrorCouponUsed sits at -2290.
     */
    const val ErrorPayDuplicated: Int = -2285

    const val ErrorPayUnknown: Int = -2299

    const val ErrorPaySoldOut: Int = -2284

    const val ErrorPayChargeNumLimit: Int = -2283

    const val ErrorPayBookNumLimit: Int = -2282

    const val ErrorPayCollageCard: Int = -2288

    const val ErrorPayAppType: Int = -2119

    const val ErrorPayPresentAuth: Int = -2121

    const val ErrorPayRollbackSucc: Int = -2117

    const val ErrorPayRollbackFail: Int = -2118

    const val ErrorPayPresentApi: Int = -2114

    const val ErrorPayPayApi: Int = -2113

    const val ErrorPayMidasLogicErr: Int = -2116

    const val ErrorPayMidasSysErr: Int = -2115

    const val ErrorPayBalanceNotEnough: Int = -2112

    const val ErrorPayFetchBalance: Int = -2111

    /**
     * The Pay KV codes fill -2101 to -2105 with no gap.
     */
    const val ErrorPayKvDump: Int = -2105

    const val ErrorPayKvSelect: Int = -2101

    const val ErrorPayKvInsert: Int = -2102

    const val ErrorPayKvParse: Int = -2104

    const val ErrorPayKvUpdate: Int = -2103

    const val ErrorPayNoBillno: Int = -2208

    const val ErrorMPArticleDeleted: Int = -2958

    const val ErrorArticleQRScanLoginTimeOut: Int = -2910

    const val ErrorCollageExpired: Int = -2992

    const val ErrorVerExpired: Int = -2063

    const val ErrorArticleLockOccupied: Int = -2801

    const val ErrorArticleReleaseAgain: Int = -2809

    const val ErrorArticleNoArticle: Int = -2810

    const val ErrorAccountRevoked: Int = -2998

    const val ErrorWeChatComm: Int = -2080

    const val ErrorNoBookInfo: Int = -2033

    /**
     * The borrow codes fill -2310 to -2317, declared out of numeric order.
     */
    const val ErrorBorrowInvalidStatus: Int = -2314

    const val ErrorBorrowInvalidData: Int = -2315

    const val ErrorBorrowNotFound: Int = -2310

    const val ErrorBorrowFreeBook: Int = -2311

    const val ErrorBorrowPaid: Int = -2312

    const val ErrorBorrowNotPaid: Int = -2313

    const val ErrorBorrowing: Int = -2317

    const val ErrorBorrowOut: Int = -2316

    /**
     * -2090 stands alone between the WeChat codes at -2080 and -2081 and the Pay KV codes starting
     * at -2101.
     */
    const val ErrorAntispamComm: Int = -2090
}
