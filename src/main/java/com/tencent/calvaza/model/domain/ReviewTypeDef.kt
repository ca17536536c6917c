/*
 * Declares an Android IntDef annotation that limits annotated Int values to the ReviewType
 * constants. Runtime retention also keeps the annotation visible through reflection. Any new
 * ReviewType code must be added to this list before lint accepts it.
 */
package com.tencent.calvaza.model.domain

import androidx.annotation.IntDef

@Retention(AnnotationRetention.RUNTIME)
@IntDef(ReviewType.Unknown, ReviewType.Discuss, ReviewType.Favorite, ReviewType.Reading, ReviewType.Recommend, ReviewType.WithoutBook, ReviewType.BookDigest, ReviewType.Article, ReviewType.Audio, ReviewType.AudioReadingDay, ReviewType.AudioLecture, ReviewType.Column, ReviewType.AudioNewLecture, ReviewType.MP, ReviewType.ChatStory, ReviewType.KBReview, ReviewType.ComicChapterReview, ReviewType.SenseReview, ReviewType.BookChapterReview, ReviewType.Fiction, ReviewType.Video, ReviewType.Listening, ReviewType.HotBookmark, ReviewType.RN, ReviewType.ExternalDoc, ReviewType.Feature,)
annotation class ReviewTypeDef
