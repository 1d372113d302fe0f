/*
 * Narrows the return types of Glide's RequestBuilder so that chained request calls stay typed as
 * ImageRequestBuilder. Every override only delegates to the superclass and casts its result. The
 * cast holds because the superclass hands back this builder or a clone of it, and cloning keeps
 * the runtime class. Instances come from ImageRequestManager.as, which the manager's load and
 * as-type methods go through. A chain such as load(url).placeholder(id).override(w, h) therefore
 * never needs a cast at the call site.
 */
package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;

import com.bumptech.glide.request.RequestListener;

public class ImageRequestBuilder extends RequestBuilder {
    /**
     * Package-private, so only code in app.image, such as ImageRequestManager.as, can create
     * builders; transcodeClass is the resource type the request finally delivers.
     */
    ImageRequestBuilder(com.bumptech.glide.Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
    @Override
    public ImageRequestBuilder set(Option option, Object value) {
        return (ImageRequestBuilder) super.set(option, value);
    }

    /**
     * Merges the given options into this builder's options, so a shared ImageRequestOptions set
     * can be layered onto one request.
     */
    @Override
    public ImageRequestBuilder apply(com.bumptech.glide.request.BaseRequestOptions requestOptions) {
        return (ImageRequestBuilder) super.apply(requestOptions);
    }

    @Override
    public ImageRequestBuilder priority(com.bumptech.glide.Priority priority) {
        return (ImageRequestBuilder) super.priority(priority);
    }

    @Override
    public ImageRequestBuilder fitCenter() {
        return (ImageRequestBuilder) super.fitCenter();
    }

    @Override
    public ImageRequestBuilder error(Drawable drawable) {
        return (ImageRequestBuilder) super.error(drawable);
    }

    @Override
    public ImageRequestBuilder theme(Resources.Theme theme) {
        return (ImageRequestBuilder) super.theme(theme);
    }

    @Override
    public ImageRequestBuilder downsample(DownsampleStrategy strategy) {
        return (ImageRequestBuilder) super.downsample(strategy);
    }

    @Override
    public ImageRequestBuilder decode(Class resourceClass) {
        return (ImageRequestBuilder) super.decode(resourceClass);
    }

    @Override
    public ImageRequestBuilder skipMemoryCache(boolean skipMemoryCache) {
        return (ImageRequestBuilder) super.skipMemoryCache(skipMemoryCache);
    }

    /**
     * Takes a single transformation; this class has no varargs transform override, so a varargs
     * call returns the plain superclass type.
     */
    @Override
    public ImageRequestBuilder transform(Transformation transformation) {
        return (ImageRequestBuilder) super.transform(transformation);
    }

    @Override
    public ImageRequestBuilder format(com.bumptech.glide.load.DecodeFormat format) {
        return (ImageRequestBuilder) super.format(format);
    }

    @Override
    public ImageRequestBuilder centerInside() {
        return (ImageRequestBuilder) super.centerInside();
    }

    @Override
    public ImageRequestBuilder circleCrop() {
        return (ImageRequestBuilder) super.circleCrop();
    }

    @Override
    public ImageRequestBuilder dontAnimate() {
        return (ImageRequestBuilder) super.dontAnimate();
    }

    @Override
    public ImageRequestBuilder placeholder(Drawable drawable) {
        return (ImageRequestBuilder) super.placeholder(drawable);
    }

    @Override
    public ImageRequestBuilder signature(Key signature) {
        return (ImageRequestBuilder) super.signature(signature);
    }

    /**
     * Returns ImageRequestBuilder because cloning keeps the runtime class, so a configured request
     * can be cloned and reused as a template.
     */
    @Override
    public ImageRequestBuilder clone() {
        return (ImageRequestBuilder) super.clone();
    }

    /**
     * Each load overload is overridden on its own because Java chooses the overload at compile
     * time; an overload left out here would hand callers the plain RequestBuilder type.
     */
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

    /**
     * addListener adds to the listeners already registered, while listener below replaces them, so
     * the order of these two calls decides which listeners remain.
     */
    @Override
    public ImageRequestBuilder addListener(RequestListener requestListener) {
        return (ImageRequestBuilder) super.addListener(requestListener);
    }

    @Override
    public ImageRequestBuilder listener(RequestListener requestListener) {
        return (ImageRequestBuilder) super.listener(requestListener);
    }

    /**
     * Sets the target width and height in pixels that the loaded image is sized to, instead of the
     * target view's size.
     */
    @Override
    public ImageRequestBuilder override(int overrideWidth, int overrideHeight) {
        return (ImageRequestBuilder) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public ImageRequestBuilder useAnimationPool(boolean flag) {
        return (ImageRequestBuilder) super.useAnimationPool(flag);
    }

    @Override
    public ImageRequestBuilder sizeMultiplier(float sizeMultiplier) {
        return (ImageRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * The int overloads take Android resource IDs, while the Drawable overloads above take ready
     * drawables.
     */
    @Override
    public ImageRequestBuilder placeholder(int resId) {
        return (ImageRequestBuilder) super.placeholder(resId);
    }

    @Override
    public ImageRequestBuilder load(Integer resId) {
        return (ImageRequestBuilder) super.load(resId);
    }

    @Override
    public ImageRequestBuilder error(int resId) {
        return (ImageRequestBuilder) super.error(resId);
    }

    /**
     * Chooses which of the original and the transformed data Glide keeps in its disk cache for
     * this request.
     */
    @Override
    public ImageRequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageRequestBuilder) super.diskCacheStrategy(strategy);
    }

}
