/*
 * Adds SVG support to Glide: input streams are decoded into SVG objects, which are then transcoded
 * into PictureDrawable for display.
 */
package com.fentalor.stock.glide

import android.content.Context
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.caverock.androidsvg.SVG
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream
import svg.SvgDecoder
import svg.SvgDrawableTranscoder

class MyAppGlideModule: AppGlideModule() {
    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry
    ) {
       // register returns the registry, so append chains the decoder onto that same registry.
       registry.register(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
            .append(InputStream::class.java, SVG::class.java, SvgDecoder())
    }
}
