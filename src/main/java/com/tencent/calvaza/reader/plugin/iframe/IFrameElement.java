/*
 * Lays out and hosts an embedded web page as a view element inside the text flow. The constructor
 * rewrites the source URL. onMeasure fits a box from the CSS width, height and max-width into the
 * available area, falling back to a 0.63 height-to-width ratio. onCreateView then builds an
 * IFrameView and loads the URL with its width and height query values set to that box.
 * onReleaseView tears that view down, so it must come after onCreateView.
 */
package com.tencent.calvaza.reader.plugin.iframe;

import android.content.Context;
import android.text.TextPaint;
import android.util.Pair;
import android.view.View;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tencent.calvaza.reader.domain.NodeMeasureContext;
import com.tencent.calvaza.reader.domain.ViewElement;
import com.tencent.calvaza.reader.parser.css.CSS;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class IFrameElement extends ViewElement{
    private IFrameView mIFrameView;
    private String mSrc;

    public IFrameElement(NodeMeasureContext ctx, String src) {
        super(ctx,'\u5e27');
        mSrc= fixURL(src);
    }

    /**
     * Null or empty sources are returned unchanged. Otherwise each occurrence of the preview page
     * path is replaced by the player page path, and other URLs pass through as they are.
     */
    private String fixURL(String src){
        if(Strings.isNullOrEmpty(src)){
            return src;
        }
        String oldUrl="v.qq.com/iframe/preview.html?";
        String newUrl="v.qq.com/iframe/player.html?";
        int idx= src.indexOf(oldUrl);
        if(idx>=0){
            return src.replace(oldUrl,newUrl);
        }
        return src;
    }

    /**
     * Rewrites the values of named query parameters and keeps the order and all other pairs;
     * parameters not already in the URL are not added. A URL without exactly one '?' is returned
     * unchanged. Only pieces with a single '=' and a value after it are changed, e.g.
     * 'a?width=10&x=1' with width 320 gives 'a?width=320&x=1'. If a name repeats in params, the
     * last match wins.
     */
    private String replaceURLParams(String oldUrl, final List<Pair<String,Integer>> params){
        String[] paramSplit= oldUrl.split("\\?");
        if(paramSplit.length!=2){
            return oldUrl;
        }
        String params2= FluentIterable.from(paramSplit[1].split("&"))
                .transform(new Function<String, String>() {
                    @Override
                    public String apply(@Nullable String s) {
                        if(!Strings.isNullOrEmpty(s)){
                            //此时格式为 key=value
                            if(s.contains("=")){
                                if(s.indexOf("=")==s.lastIndexOf("=")){
                                    String[] split=s.split("=");
                                    if(split.length==2){
                                        for(Pair<String,Integer> kv:params){
                                            if(kv.first.equals(split[0])){
                                                split[1]= String.valueOf(kv.second);
                                            }
                                        }
                                        s= split[0]+"="+split[1];
                                    }
                                }
                            }
                        }
                        return s;
                    }
                }).join(Joiner.on("&"));
        return paramSplit[0]+"?"+params2;
    }

    private String replaceWidthHeight(String oldUrl, int width,int height){
        return replaceURLParams(oldUrl,Arrays.asList(new Pair<>("width",width),new Pair<>("height",height)));
    }

    @Override
    public float getBaseLine() {
        // Baseline, character height and content height all equal the full element height, so the
        // frame rests on the baseline.
        return mHeight;
    }

    @Override
    public int getCharHeight() {
        return mHeight;
    }

    @Override
    public int getContentHeight() {
        return mHeight;
    }

    @Override
    public View onCreateView(Context context) {
        mIFrameView = new IFrameView(context);
        mIFrameView.initWebView();
        // The box is converted from pixels to density-independent units, truncated, e.g. 960 px at
        // density 3 becomes 320.
        mIFrameView.loadUrl( replaceWidthHeight(mSrc, (int) (mWidth / QMUIDisplayHelper.DENSITY), (int) (mHeight / QMUIDisplayHelper.DENSITY)));
        return mIFrameView;
    }

    @Override
    public void onMeasure(TextPaint paint) {
        initBaseStyle();
        final int areaWidth = getInnerContentWidth();
        final int areaHeight = getInnerContentHeight();
        // The default box is the full area width with 0.63 of it as height, e.g. width 1000 gives
        // height 630.
        final float ratioBase = 0.63f;
        final float areaRatio = areaWidth * 1.0f / areaHeight;
        //此处标准值，有可能没有，根据情况自动求
        int standardH = (int) (areaWidth * ratioBase);
        int standardW = areaWidth;
        //这是强规定值，直接影响元素大小
        int preH = styles.getBoxSize(CSS.BoxSize.HEIGHT, areaHeight, 0, 0, false);
        int preW = styles.getBoxSize(CSS.BoxSize.WIDTH, areaWidth, 0, 0, false);
        //这是上限值
        int maxW = styles.getBoxSize(CSS.BoxSize.MAX_WIDTH, areaWidth, 0, 0, false);
        //除了宽高和，只有maxWidth，直接修正宽高
        if (preH <= 0 || preW <= 0) {
            // With at most one of width or height set, a max-width smaller than the area wins and
            // the default box is scaled to it. Otherwise the given side is kept and the other is
            // derived with scale from the default box.
            if (maxW > 0 && areaWidth > maxW) {
                standardH = scale(areaWidth, standardH, maxW);
                standardW = maxW;
            } else {
                if (preH > 0) {
                    standardW = scale(standardH, areaWidth, preH);
                    standardH = preH;
                } else if (preW > 0) {
                    standardH = scale(areaWidth, standardH, preW);
                    standardW = preW;
                }
            }
        } else {
            // When both width and height are set, they are used as they are.
            standardW = preW;
            standardH = preH;
        }
        //至此，standardH，standardW为标准宽度
        if (areaWidth < standardW && standardW / (standardH * 1.0f) >= areaRatio) {
            //宽度超出，按可用宽度缩放
            standardH = scale(standardW, standardH, (float) areaWidth);
            // This branch handles a box that is wider than the area and at least as wide in shape.
            // Its height is scaled and its width is clamped to the area.
            standardW = areaWidth;
        } else if (areaHeight < standardH) {
            //高度超出，按比例缩放到可用区域内
            float w = standardW;
            float h = standardH;
            float fitScale;
            if (w / h < areaRatio) {
                fitScale = areaHeight / h;
            } else {
                fitScale = areaWidth / w;
            }
            standardH = (int) (h * fitScale);
            standardW = (int) (w * fitScale);
        }

        // Padding is added outside the fitted content, so the final size can exceed the area by
        // the padding.
        mWidth = standardW + mPaddingLeft + mPaddingRight;
        mHeight = standardH + mPaddingTop + mPaddingBottom;
    }



    @Override
    public void onReleaseView() {
        super.onReleaseView();
        // Requires onCreateView to have created the view first.
        mIFrameView.releaseWebView();
        mIFrameView=null;
    }
}
