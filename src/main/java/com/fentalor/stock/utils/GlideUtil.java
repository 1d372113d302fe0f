/*
 * Loads images into ImageViews through Glide. Most public methods build a RequestOptions with a
 * disk cache strategy, optional placeholder and error image and optional transforms, then take a
 * RequestManager from getRequestManager and start a bitmap or drawable request into the view.
 * String URLs that start with "http" go through toGlideModel so the request carries a Referer
 * header; other strings reach Glide unchanged. Some methods skip the load for an empty URL or a
 * destroyed Activity. loadBitmap blocks until it has a result, and clearCache moves disk clearing
 * off the main thread.
 */
package com.fentalor.stock.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.image.ImageManagers;
import app.image.PictureLoadListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.log.YXLog;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import theme.ThemeManager;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide工具类
 */
public abstract class GlideUtil {

    /**
     * http 地址包装为带 Referer 请求头的模型，其它原样返回
     */
    private static Object toGlideModel(String url) {
        // The prefix test also matches "https". A null or empty string, and a string such as a
        // local path, is returned unchanged and loaded as a plain model.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            // GlideUrl's Headers is a single-method interface, so the method reference serves as
            // one. Glide reads the returned map when it fetches the URL.
            return new com.bumptech.glide.load.model.GlideUrl(url, GlideUtil::getRefererHeaders);
        }
        return url;
    }

    /**
     * Builds a new one-entry map on every call, so no map is shared between requests.
     */
    private static Map getRefererHeaders() {
        Map map = new HashMap();
        map.put("Referer", "*.imagecdn.example");
        return map;
    }

    /**
     * 根据 Fragment 或 Context 获取 RequestManager，其它情况使用 Application
     */
    private static RequestManager getRequestManager(Object object) {
        // Fragment is checked first because it is not a Context. Glide.with(Fragment) ties the
        // request to that fragment's lifecycle, and the Context overload ties it to an Activity
        // when given one.
        if (object instanceof Fragment) {
            return Glide.with((Fragment) object);
        } else if (object instanceof Context) {
            return Glide.with((Context) object);
        } else {
            // A null argument, or any other type, lands here. Such requests use the
            // application-wide manager and are not paused or cleared with any screen.
            return Glide.with(BaseApplication.get());
        }
    }

    /**
     * 加载原始尺寸的图片
     *
     * @param context   上下文
     * @param url       图片url
     * @param imageView imageview
     */
    public static void loadOriginalSize(Context context, String url, ImageView imageView) {
        // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the bitmap keeps its source size instead
        // of being scaled to the view. DiskCacheStrategy.ALL caches both the fetched data and the
        // decoded result.
        RequestOptions options = new RequestOptions()
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        RequestManager requestManager = getRequestManager(context);

        RequestBuilder requestBuilder = requestManager
                .asBitmap().load(toGlideModel(url));
        // into() cancels any earlier Glide request on the same view before it starts this one, and
        // it must be called on the main thread.
        requestBuilder.apply(options).into(imageView);
    }

    /**
     * 圆角图片
     *
     * @param context   上下文
     * @param url       图片url
     * @param radius    圆角半径
     * @param imageView imageview
     */
    public static void loadRounded(Context context, String url, int radius, int placeholder, ImageView imageView) {
        // The transforms run in order: the image is first cropped to fill the view, then its
        // corners are rounded by radius pixels. The corners therefore sit on the visible edge even
        // when the source aspect ratio differs. The same resource is shown while loading and on
        // failure.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholder)
                .error(placeholder)
                .transform(new CenterCrop(), new RoundedCorners(radius));

        RequestManager requestManager = getRequestManager(context);

        RequestBuilder requestBuilder = requestManager
                .asBitmap().load(toGlideModel(url));
        requestBuilder.apply(options).into(imageView);
    }

    /**
     * 裁剪图片
     *
     * @param context       上下文
     * @param placeholderId 占位图资源ID
     * @param url           图片url
     * @param imageView     imageview
     */
    public static void loadCropped(Context context, String url, int placeholderId, ImageView imageView) {
        // centerCrop scales the image to fill the view and trims the overflow. The placeholder id
        // doubles as the error image.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(placeholderId)
                .error(placeholderId);

        RequestManager requestManager = getRequestManager(context);
        RequestBuilder requestBuilder = requestManager.asBitmap().load(toGlideModel(url));
        requestBuilder.apply(options).into(imageView);
    }

    /**
     * 加载带占位图的图片
     *
     * @param context    上下文
     * @param url        图片 URL
     * @param imageView  目标 ImageView
     * @param defaultRes 占位图资源 ID
     */
    public static void loadWithPlaceholder(Context context, String url, ImageView imageView, int defaultRes) {
        // For a null or empty URL the resource is set directly, without Glide and without the
        // circle crop applied to loaded images.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(defaultRes);
            return;
        }
        // CircleCrop gives a circular result, and it is applied to the fetched image only. The
        // placeholder and error image are shown as given.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CircleCrop())
                .placeholder(defaultRes)
                .error(defaultRes);
        RequestManager requestManager = getRequestManager(context);
        RequestBuilder requestBuilder = requestManager.asBitmap().load(toGlideModel(url));
        requestBuilder.apply(options).into(imageView);

    }

    /**
     * 加载带占位图的图片
     *
     * @param context         上下文
     * @param url             图片 URL
     * @param imageView       目标 ImageView
     * @param defaultDrawable 占位图
     */
    public static void loadWithDrawable(Context context, String url, ImageView imageView, Drawable defaultDrawable) {
        // Same short-circuit as loadWithPlaceholder, but with a Drawable instead of a resource id.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(defaultDrawable);
            return;
        }
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CircleCrop())
                .placeholder(defaultDrawable)
                .error(defaultDrawable);
        RequestManager requestManager = getRequestManager(context);
        RequestBuilder requestBuilder = requestManager.asBitmap().load(toGlideModel(url));
        requestBuilder.apply(options).into(imageView);

    }

    /**
     * 加载带占位图和错误图的图片
     *
     * @param context          context
     * @param url              图片 URL
     * @param defaultDrawabled 默认占位图
     * @param imageView        目标 ImageView
     */
    public static void loadWithError(Context context, String url, int defaultDrawabled, ImageView imageView) {
        // No transform is applied. The single resource serves as both placeholder and error image.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultDrawabled)
                .error(defaultDrawabled);
        RequestManager requestManager = getRequestManager(context);
        RequestBuilder requestBuilder = requestManager.asBitmap().load(toGlideModel(url));
        requestBuilder.apply(options).into(imageView);
    }

    /**
     * 加载GIF
     *
     * @param context         context
     * @param url             图片 URL
     * @param defaultDrawabled 默认占位图
     * @param imageView       目标 ImageView
     */
    public static void loadGif(Context context, String url, int defaultDrawabled, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultDrawabled)
                .error(defaultDrawabled);
        RequestManager requestManager = getRequestManager(context);
        // asDrawable lets Glide return an animated drawable for GIF data, where asBitmap would
        // keep only the first frame. The URL is passed as is, so no Referer header is added.
        RequestBuilder requestBuilder = requestManager.asDrawable().load(url);
        requestBuilder.apply(options).into(imageView);
    }


    /**
     * 圆形图片
     *
     * @param context   上下文
     * @param url       图片URL
     * @param imageView 目标ImageView
     */
    public static void loadCircle(Context context, String url, ImageView imageView) {
        // No placeholder or error image is set. The circle crop applies only to a loaded image.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CircleCrop());
        RequestManager requestManager = getRequestManager(context);
        RequestBuilder requestBuilder = requestManager.asBitmap().load(toGlideModel(url));
        requestBuilder.apply(options).into(imageView);
    }


    /**
     * 加载资源
     *
     * @param context    Context
     * @param resourceId 资源ID
     * @param view       目标ImageView
     */
    public static void loadResource(Context context, int resourceId, ImageView view) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        RequestManager requestManager = getRequestManager(context);
        // asDrawable keeps the resource's own drawable type rather than forcing a bitmap decode.
        RequestBuilder requestBuilder = requestManager.asDrawable().load(resourceId);
        requestBuilder.apply(options).into(view);
    }

    /**
     * 加载资源 安全模式
     *
     * @param context    Context
     * @param resourceId 资源ID
     * @param view       目标ImageView
     * @param radius 圆角半径
     */
    public static void loadResourceSafe(Context context, int resourceId, int radius, ImageView view) {
        // Glide.with throws for a destroyed Activity, so the load is skipped. Other Context types
        // are not checked.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed()) {
                return;
            }
        }

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new RoundedCorners(radius));
        RequestManager requestManager = getRequestManager(context);
        RequestBuilder requestBuilder = requestManager.asDrawable().load(resourceId);
        requestBuilder.apply(options).into(view);
    }

    /**
     * 圆角图片，context 为空或 Activity 已销毁时不加载
     */
    public static void loadRoundedSafe(Context context,String url, int degrees, ImageView imageView) {
        // The options are built before the null check. A null context does nothing, and a
        // destroyed Activity returns before Glide is called.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CenterCrop(), new RoundedCorners(degrees));
        if (context!=null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed()) {
                    return;
                }
            }
            RequestManager requestManager = getRequestManager(context);
            RequestBuilder requestBuilder = requestManager.asBitmap().load(toGlideModel(url));
            requestBuilder.apply(options).into(imageView);
        }
    }

    /**
     * 加载资源（Integer 资源ID）
     */
    public static void loadBoxedResource(Context context, Integer resourceId, ImageView view) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        RequestManager requestManager = getRequestManager(context);
        // The boxed id is loaded as a bitmap, unlike loadResource, which keeps the drawable type.
        RequestBuilder requestBuilder = requestManager.asBitmap().load(resourceId);
        requestBuilder.apply(options).into(view);
    }

    /**
     * 加载资源 带形状变换
     *
     * @param context    Context
     * @param resourceId 资源ID
     * @param view       目标ImageView
     * @param radius 圆角半径
     */
    public static void loadResourceWithTransform(Context context, int resourceId, int radius, ImageView view) {
        // Crop first, then round, as in loadRounded, but the source is a resource id.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CenterCrop(), new RoundedCorners(radius));
        RequestManager requestManager = getRequestManager(context);
        RequestBuilder requestBuilder = requestManager.asBitmap().load(resourceId);
        requestBuilder.apply(options).into(view);
    }


    /**
     * 加载File文件
     *
     * @param context   上下文
     * @param file      图片文件
     * @param imageView 目标 ImageView
     */
    public static void loadFile(Context context, File file, ImageView imageView) {
        // The screen size caps the decode size. For example, on a 1080x2400 screen, CENTER_INSIDE
        // downsamples a 4000x3000 file by min(1080/4000, 2400/3000) = 0.27, which gives about
        // 1080x810.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Both caches are bypassed, so a file rewritten at the same path is decoded afresh on each
        // call.
        RequestOptions options = new RequestOptions()
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(dm.widthPixels, dm.heightPixels);
        RequestManager requestManager = getRequestManager(context);
        RequestBuilder requestBuilder = requestManager.asBitmap().load(file);
        requestBuilder.apply(options).into(imageView);
    }

    /**
     * 加载通用图片
     *
     * @param context   上下文
     * @param imageUrl  图片 URL
     * @param imageView 目标 ImageView
     */
    public static void loadImage(Context context, String imageUrl, ImageView imageView) {
        // Plain load with no transform, placeholder or error image.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        RequestManager requestManager = getRequestManager(context);
        RequestBuilder requestBuilder = requestManager.asBitmap().load(toGlideModel(imageUrl));
        requestBuilder.apply(options).into(imageView);
    }

    /**
     * svg图片
     *
     * @param context   上下文
     * @param imageUrl  图片 URL
     * @param imageView 目标 ImageView
     * @param resId     占位图资源 ID
     */
    public static void loadSvg(Context context, String imageUrl, int resId, ImageView imageView) {
        // Goes through ImageManagers instead of getRequestManager and asks for a PictureDrawable
        // result. The URL gets no Referer wrapping.
        ImageManagers.getManager(context).as(PictureDrawable.class)
                .listener(new PictureLoadListener())
                .placeholder(resId)
                .error(resId)
                .load(imageUrl)
                .into(imageView);
    }

    /**
     * 获取 bitmap
     *
     * @param urlStr url
     */
    public static Bitmap loadBitmap(Context context, String urlStr) {
        // Blocks the calling thread until the full-size bitmap is ready. Glide rejects this get()
        // on the main thread.
        Bitmap bitmap = null;
        try {
            // Any failure, including that main-thread rejection, an interruption or a failed
            // fetch, is logged and leaves the result null. Callers must handle null.
            bitmap = (Bitmap) getRequestManager(context)
                    .asBitmap()
                    .load(toGlideModel(urlStr))
                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
        } catch (Exception e) {
            YXLog.e("GlideUtil" , e);
        }
        return bitmap;
    }


    /**
     * 加载带占位图的图片
     *
     * @param context       上下文
     * @param url           图片 URL
     * @param imageView     目标 ImageView
     * @param placeholderId 占位图Id
     */
    public static void loadWithResourcePlaceholder(Context context, String url, int placeholderId, ImageView imageView) {
        // The drawable comes from ThemeManager, so it follows the current theme. The same instance
        // serves as placeholder and error image.
        Drawable defaultDrawable = ThemeManager.getDrawable(context, placeholderId);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultDrawable)
                .error(defaultDrawable);
        RequestManager requestManager = getRequestManager(context);
        RequestBuilder requestBuilder = requestManager.asBitmap().load(toGlideModel(url));
        requestBuilder.apply(options).into(imageView);

    }


    /**
     * 清理 Glide 缓存
     *
     * @param context 上下文
     */
    public static void clearCache(Context context) {
        // Glide requires clearDiskCache to run off the main thread. On the main thread the work is
        // posted to the shared pool and the call returns before clearing is done. On any other
        // thread it runs synchronously.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SingleManager.getThreadPool().execute(() -> clearDiskCache(context));
        } else {
            Glide.get(context).clearDiskCache();
        }
    }

    /**
     * 清理磁盘缓存
     *
     * @param context 上下文
     */
    private static void clearDiskCache(Context context) {
        // Runs on the pool thread started by clearCache.
        Glide.get(context).clearDiskCache();
    }

}
