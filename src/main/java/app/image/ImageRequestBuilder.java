package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import drs.dkm_2;

import java.io.File;

import tmc.zok_2;

import uae.hye_2;
import uae.hzx_2;
import uae.pnb_2;

import zsr.uqs_2;

/**
 * Each override delegates to super and casts the result, only so that chained calls keep returning
 * ImageRequestBuilder.
 */
public class ImageRequestBuilder extends RequestBuilder {
    /**
     * Package-private, so code outside app.image cannot construct one directly and gets builders
     * through ImageRequestManager.as.
     */
    ImageRequestBuilder(com.bumptech.glide.Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
    @Override
    public ImageRequestBuilder ru(pnb_2 option, Object value) {
        return (ImageRequestBuilder) super.ru(option, value);
    }

    @Override
    public ImageRequestBuilder hui(zsr.hui_2 requestListener) {
        return (ImageRequestBuilder) super.hui(requestListener);
    }

    @Override
    public ImageRequestBuilder ikc(com.bumptech.glide.Priority priority) {
        return (ImageRequestBuilder) super.ikc(priority);
    }

    @Override
    public ImageRequestBuilder fg() {
        return (ImageRequestBuilder) super.fg();
    }

    @Override
    public ImageRequestBuilder sbl(Drawable drawable) {
        return (ImageRequestBuilder) super.sbl(drawable);
    }

    @Override
    public ImageRequestBuilder tst(Resources.Theme theme) {
        return (ImageRequestBuilder) super.tst(theme);
    }

    @Override
    public ImageRequestBuilder uqs(zok_2 zok) {
        return (ImageRequestBuilder) super.uqs(zok);
    }

    @Override
    public ImageRequestBuilder tsm(Class transcodeClass) {
        return (ImageRequestBuilder) super.tsm(transcodeClass);
    }

    @Override
    public ImageRequestBuilder ixa(boolean skipMemoryCache) {
        return (ImageRequestBuilder) super.ixa(skipMemoryCache);
    }

    @Override
    public ImageRequestBuilder uba(hye_2 hyeOptimization) {
        return (ImageRequestBuilder) super.uba(hyeOptimization);
    }

    @Override
    public ImageRequestBuilder dkm(uae.zfl_2 strategy) {
        return (ImageRequestBuilder) super.dkm(strategy);
    }

    @Override
    public ImageRequestBuilder uju() {
        return (ImageRequestBuilder) super.uju();
    }

    @Override
    public ImageRequestBuilder zjj() {
        return (ImageRequestBuilder) super.zjj();
    }

    @Override
    public ImageRequestBuilder zsr() {
        return (ImageRequestBuilder) super.zsr();
    }

    @Override
    public ImageRequestBuilder hqj(Drawable drawable) {
        return (ImageRequestBuilder) super.hqj(drawable);
    }

    @Override
    public ImageRequestBuilder zgz(hzx_2 transitionOptions) {
        return (ImageRequestBuilder) super.zgz(transitionOptions);
    }

    @Override
    public ImageRequestBuilder clone() {
        return (ImageRequestBuilder) super.clone();
    }

    @Override
    public ImageRequestBuilder load(String string) {
        return (ImageRequestBuilder) super.load(string);
    }

    @Override
    public ImageRequestBuilder load(Object model) {
        return (ImageRequestBuilder) super.load(model);
    }

    @Override
    public ImageRequestBuilder load(File model) {
        return (ImageRequestBuilder) super.load(model);
    }

    @Override
    public ImageRequestBuilder ion(uqs_2 requestBuilder) {
        return (ImageRequestBuilder) super.ion(requestBuilder);
    }

    @Override
    public ImageRequestBuilder hiz(uqs_2 thumbnailRequest) {
        return (ImageRequestBuilder) super.hiz(thumbnailRequest);
    }

    @Override
    public ImageRequestBuilder uis(int overrideWidth, int overrideHeight) {
        return (ImageRequestBuilder) super.uis(overrideWidth, overrideHeight);
    }

    @Override
    public ImageRequestBuilder zta(boolean isCircle) {
        return (ImageRequestBuilder) super.zta(isCircle);
    }

    @Override
    public ImageRequestBuilder qrk(float sizeMultiplier) {
        return (ImageRequestBuilder) super.qrk(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder udu(int resId) {
        return (ImageRequestBuilder) super.udu(resId);
    }

    @Override
    public ImageRequestBuilder load(Integer resId) {
        return (ImageRequestBuilder) super.load(resId);
    }

    @Override
    public ImageRequestBuilder pnb(int resId) {
        return (ImageRequestBuilder) super.pnb(resId);
    }

    @Override
    public ImageRequestBuilder hzx(dkm_2 errorView) {
        return (ImageRequestBuilder) super.hzx(errorView);
    }

}
