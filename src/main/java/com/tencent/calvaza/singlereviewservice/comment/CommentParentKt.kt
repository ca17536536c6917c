/*
 * Declares only a private log tag named CommentParent.
 */
@file:JvmName("CommentParentKt")

package com.tencent.calvaza.singlereviewservice.comment

private val TAG = "CommentParent"
