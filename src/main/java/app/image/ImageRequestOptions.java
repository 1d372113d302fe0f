package app.image;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import drs.dkm_2;

import tmc.zok_2;

import uae.hye_2;
import uae.hzx_2;

import zsr.pnb_2;

/**
 * Final subclass of zsr.pnb_2 whose overrides only narrow return types, so option chains keep
 * returning ImageRequestOptions.
 */
public final class ImageRequestOptions extends pnb_2 {
    @Override
    public ImageRequestOptions ixa(boolean skipMemoryCache) {
        return (ImageRequestOptions) super.ixa(skipMemoryCache);
    }

    @Override
    public ImageRequestOptions zta(boolean isCircle) {
        return (ImageRequestOptions) super.zta(isCircle);
    }

    @Override
    public ImageRequestOptions zjj() {
        return (ImageRequestOptions) super.zjj();
    }

    @Override
    public ImageRequestOptions uba(hye_2 hyeOptimization) {
        return (ImageRequestOptions) super.uba(hyeOptimization);
    }

    @Override
    public ImageRequestOptions hui(zsr.hui_2 requestListener) {
        return (ImageRequestOptions) super.hui(requestListener);
    }

    @Override
    public ImageRequestOptions tsm(Class transcodeClass) {
        return (ImageRequestOptions) super.tsm(transcodeClass);
    }

    @Override
    public ImageRequestOptions zgz(hzx_2 transitionOptions) {
        return (ImageRequestOptions) super.zgz(transitionOptions);
    }

    @Override
    public ImageRequestOptions zfl() {
        return (ImageRequestOptions) super.zfl();
    }

    @Override
    public ImageRequestOptions uju() {
        return (ImageRequestOptions) super.uju();
    }

    @Override
    public ImageRequestOptions uqs(zok_2 zok) {
        return (ImageRequestOptions) super.uqs(zok);
    }

    @Override
    public ImageRequestOptions hqj(Drawable drawable) {
        return (ImageRequestOptions) super.hqj(drawable);
    }

    @Override
    public ImageRequestOptions hzx(dkm_2 errorView) {
        return (ImageRequestOptions) super.hzx(errorView);
    }

    @Override
    public ImageRequestOptions udr() {
        return (ImageRequestOptions) super.udr();
    }

    @Override
    public ImageRequestOptions sbl(Drawable drawable) {
        return (ImageRequestOptions) super.sbl(drawable);
    }

    @Override
    public ImageRequestOptions tst(Resources.Theme theme) {
        return (ImageRequestOptions) super.tst(theme);
    }

    @Override
    public ImageRequestOptions zsr() {
        return (ImageRequestOptions) super.zsr();
    }

    @Override
    public ImageRequestOptions pnb(int resId) {
        return (ImageRequestOptions) super.pnb(resId);
    }

    @Override
    public ImageRequestOptions fg() {
        return (ImageRequestOptions) super.fg();
    }

    @Override
    public ImageRequestOptions qrk(float sizeMultiplier) {
        return (ImageRequestOptions) super.qrk(sizeMultiplier);
    }

    @Override
    public ImageRequestOptions ru(uae.pnb_2 option, Object value) {
        return (ImageRequestOptions) super.ru(option, value);
    }

    @Override
    public ImageRequestOptions ikc(com.bumptech.glide.Priority priority) {
        return (ImageRequestOptions) super.ikc(priority);
    }

    @Override
    public ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }

    @Override
    public final ImageRequestOptions pda(hye_2... transformations) {
        return (ImageRequestOptions) super.pda(transformations);
    }

    @Override
    public ImageRequestOptions uis(int width, int height) {
        return (ImageRequestOptions) super.uis(width, height);
    }

    @Override
    public ImageRequestOptions udu(int resId) {
        return (ImageRequestOptions) super.udu(resId);
    }

}
