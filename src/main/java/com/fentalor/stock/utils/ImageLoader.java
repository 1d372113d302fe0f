package com.fentalor.stock.utils;

/** The app's image loading: the Glide loads of GlideUtil. */
public abstract class ImageLoader extends GlideUtil {
}
