/*
 * Declares the image loading contract: each method returns a RequestBuilder<Bitmap> from the
 * diamond library for the caller to finish, taking a nullable Context and key. Avatars come by vid
 * or User, optionally sized; covers take a Covers.Size, comics an explicit width and height.
 */
package com.tencent.calvaza.ui.imgloader

import android.content.Context
import android.graphics.Bitmap
import com.tencent.moai.diamond.request.RequestBuilder
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.User

/**
 * 图片加载接口.
 */
interface IImgLoader
{

    fun getAvatar(context: Context?, vid: String?): RequestBuilder<Bitmap>

    fun getAvatar(context: Context?, user: User?): RequestBuilder<Bitmap>

    fun getAvatar(context: Context?, user: User?, size: Covers.Size): RequestBuilder<Bitmap>

    fun getOriginal(context: Context?, url: String?): RequestBuilder<Bitmap>

    fun getCover(context: Context?, url: String?, coverSize: Covers.Size): RequestBuilder<Bitmap>

    fun getComic(context: Context?, url: String?, width: Int, height: Int): RequestBuilder<Bitmap>

    fun getCalvaZaCover(context: Context?, url: String?): RequestBuilder<Bitmap>

    fun getCalvaZaCover(context: Context?, url: String?, size: Covers.Size): RequestBuilder<Bitmap>
}
