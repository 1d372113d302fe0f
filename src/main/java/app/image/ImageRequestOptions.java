/*
 * Carries Glide request settings such as caching, sizing, placeholders and transformations.
 * ImageRequestManager.setRequestOptions stores them as defaults, and a builder's apply can merge
 * them into one request. Each method delegates to RequestOptions and casts the result. The cast
 * holds because the superclass returns this object or a clone of it, and cloning keeps the runtime
 * class.
 */
package app.image;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.Key;

import com.bumptech.glide.request.RequestOptions;

/**
 * Final subclass of Glide's com.bumptech.glide.request.RequestOptions whose overrides only narrow
 * return types, so option chains keep returning ImageRequestOptions.
 */
public final class ImageRequestOptions extends RequestOptions {
    @Override
    public ImageRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (ImageRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public ImageRequestOptions useAnimationPool(boolean flag) {
        return (ImageRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    public ImageRequestOptions circleCrop() {
        return (ImageRequestOptions) super.circleCrop();
    }

    @Override
    public ImageRequestOptions transform(Transformation transformation) {
        return (ImageRequestOptions) super.transform(transformation);
    }

    /**
     * Merges settings from another options object into this one; ImageRequestManager uses it on a
     * fresh instance to turn a plain RequestOptions into this type.
     */
    @Override
    public ImageRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions options) {
        return (ImageRequestOptions) super.apply(options);
    }

    @Override
    public ImageRequestOptions decode(Class resourceClass) {
        return (ImageRequestOptions) super.decode(resourceClass);
    }

    @Override
    public ImageRequestOptions signature(Key signature) {
        return (ImageRequestOptions) super.signature(signature);
    }

    /**
     * Clears transformations set earlier, such as one from circleCrop or centerCrop.
     */
    @Override
    public ImageRequestOptions dontTransform() {
        return (ImageRequestOptions) super.dontTransform();
    }

    @Override
    public ImageRequestOptions centerInside() {
        return (ImageRequestOptions) super.centerInside();
    }

    @Override
    public ImageRequestOptions downsample(DownsampleStrategy strategy) {
        return (ImageRequestOptions) super.downsample(strategy);
    }

    @Override
    public ImageRequestOptions placeholder(Drawable drawable) {
        return (ImageRequestOptions) super.placeholder(drawable);
    }

    @Override
    public ImageRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(strategy);
    }

    /**
     * centerCrop, fitCenter and centerInside each set a scaling transformation, and a later call
     * replaces the earlier choice.
     */
    @Override
    public ImageRequestOptions centerCrop() {
        return (ImageRequestOptions) super.centerCrop();
    }

    @Override
    public ImageRequestOptions error(Drawable drawable) {
        return (ImageRequestOptions) super.error(drawable);
    }

    @Override
    public ImageRequestOptions theme(Resources.Theme theme) {
        return (ImageRequestOptions) super.theme(theme);
    }

    @Override
    public ImageRequestOptions dontAnimate() {
        return (ImageRequestOptions) super.dontAnimate();
    }

    /**
     * The int overloads take Android resource IDs, while the Drawable overloads take ready
     * drawables.
     */
    @Override
    public ImageRequestOptions error(int resId) {
        return (ImageRequestOptions) super.error(resId);
    }

    @Override
    public ImageRequestOptions fitCenter() {
        return (ImageRequestOptions) super.fitCenter();
    }

    /**
     * Scales the requested size by a factor from 0 to 1; for example, 0.5 loads a 400x300 target
     * at 200x150.
     */
    @Override
    public ImageRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * Stores a typed value under its Option key, for decoder settings that have no dedicated
     * method.
     */
    @Override
    public ImageRequestOptions set(com.bumptech.glide.load.Option option, Object value) {
        return (ImageRequestOptions) super.set(option, value);
    }

    @Override
    public ImageRequestOptions priority(com.bumptech.glide.Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    /**
     * Returns this type, so shared defaults can be varied on a copy for one request.
     */
    @Override
    public ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }

    /**
     * The varargs form applies all the given transformations in order, as one combined
     * transformation.
     */
    @Override
    public final ImageRequestOptions transform(Transformation... transformations) {
        return (ImageRequestOptions) super.transform(transformations);
    }

    /**
     * Sets a fixed target size in pixels, used instead of the target view's size.
     */
    @Override
    public ImageRequestOptions override(int width, int height) {
        return (ImageRequestOptions) super.override(width, height);
    }

    @Override
    public ImageRequestOptions placeholder(int resId) {
        return (ImageRequestOptions) super.placeholder(resId);
    }

}
