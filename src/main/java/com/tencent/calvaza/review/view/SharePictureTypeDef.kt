package com.tencent.calvaza.review.view

import androidx.annotation.IntDef

/**
 * The kinds of share picture a ReviewSharePicture / ReviewSharePictureDialog is built for: 0 and 1
 * are the plain reader and review pictures the code compares mType with, 2 to 8 the
 * ReviewSharePicture.SHARE_PICTURE_TYPE_* and SHARE_TYPE_* constants.
 */
@IntDef(0, 1,
        ReviewSharePicture.SHARE_PICTURE_TYPE_READING,
        ReviewSharePicture.SHARE_PICTURE_TYPE_READ_FINISH,
        ReviewSharePicture.SHARE_PICTURE_TYPE_TIMELINE,
        ReviewSharePicture.SHARE_PICTURE_TYPE_BOOKDETAIL,
        ReviewSharePicture.SHARE_PICTURE_TYPE_WRITE_REVIEW,
        ReviewSharePicture.SHARE_TYPE_TIMELINE,
        ReviewSharePicture.SHARE_TYPE_MAKE_BOOKMARK)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class SharePictureTypeDef
