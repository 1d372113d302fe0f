/*
 * Shows one page of up to five module entry slots, each made of a text, an icon and a clickable
 * layout. bindPage sets the item to the window width, then fills the slots in index order from the
 * page's entranceItemList. Slots with no item become INVISIBLE, so the others keep their
 * positions. Icons load through Glide with a single placeholder used for both loading and errors.
 * The layouts array is public so the adapter can attach a click handler to each slot by index.
 */
package com.fentalor.stock.module.quote.market.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.bean.market.ModuleEntrancePage
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.utils.UIUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class HKEntranceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Resolved once per holder and shared by every icon load as both the placeholder and the error
     * image.
     */
    private val placeholder: Drawable = ResUtils.getDrawable(itemView.context, R.drawable.ic_navigation_place_holder)
    /**
     * Built once per holder and applied to each load; DiskCacheStrategy.ALL caches both the source
     * and the transformed images.
     */
    private val requestBuilder: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).error(placeholder)

    private val entranceLayout1 = itemView.findViewById<LinearLayout>(R.id.entrance_layout_1)
    private val entranceTv1 = itemView.findViewById<TextView>(R.id.entrance_tv_1)
    private val entranceIv1 = itemView.findViewById<ImageView>(R.id.entrance_iv_1)

    private val entranceLayout2 = itemView.findViewById<LinearLayout>(R.id.entrance_layout_2)
    private val entranceTv2 = itemView.findViewById<TextView>(R.id.entrance_tv_2)
    private val entranceIv2 = itemView.findViewById<ImageView>(R.id.entrance_iv_2)

    private val entranceLayout3 = itemView.findViewById<LinearLayout>(R.id.entrance_layout_3)
    private val entranceTv3 = itemView.findViewById<TextView>(R.id.entrance_tv_3)
    private val entranceIv3 = itemView.findViewById<ImageView>(R.id.entrance_iv_3)

    private val entranceLayout4 = itemView.findViewById<LinearLayout>(R.id.entrance_layout_4)
    private val entranceTv4 = itemView.findViewById<TextView>(R.id.entrance_tv_4)
    private val entranceIv4 = itemView.findViewById<ImageView>(R.id.entrance_iv_4)

    private val entranceLayout5 = itemView.findViewById<LinearLayout>(R.id.entrance_layout_5)
    private val entranceTv5 = itemView.findViewById<TextView>(R.id.entrance_tv_5)
    private val entranceIv5 = itemView.findViewById<ImageView>(R.id.entrance_iv_5)


    /**
     * Slot i here matches entranceTexts[i], entranceIcons[i] and entranceItemList[i]; the adapter
     * depends on this index to find the clicked item.
     */
    val layouts = arrayOf(
        entranceLayout1,
        entranceLayout2,
        entranceLayout3,
        entranceLayout4,
        entranceLayout5
    )

    private val entranceIcons = arrayOf(
        entranceIv1,
        entranceIv2,
        entranceIv3,
        entranceIv4,
        entranceIv5,
    )

    private val entranceTexts = arrayOf(
        entranceTv1,
        entranceTv2,
        entranceTv3,
        entranceTv4,
        entranceTv5
    )

    fun bindPage(page: ModuleEntrancePage) {
        // Applied on every bind, so each page spans the full window width whatever size the parent
        // gives it.
        val layoutParams = itemView.layoutParams
        layoutParams.width = UIUtil.getWindowScreenWidth(itemView.context)
        itemView.layoutParams = layoutParams

        // getOrNull returns null for any index past the end of the list, so a page with 3 items
        // hides slots 3 and 4; items after the fifth are never shown.
        entranceTexts.forEachIndexed { index, textView ->
            val item = page.entranceItemList.getOrNull(index)
            if (item == null) {
                textView.visibility = View.INVISIBLE
            } else {
                textView.visibility = View.VISIBLE
                textView.text = item.moduleName
            }
        }
        // Uses the same per-index rule as the text loop, so a slot's text and icon are always
        // shown or hidden together.
        entranceIcons.forEachIndexed { index, imageView ->
            val item = page.entranceItemList.getOrNull(index)
            if (item == null) {
                imageView.visibility = View.INVISIBLE
            } else {
                imageView.visibility = View.VISIBLE
                // The check ignores case, so "x.GIF" also loads as an animated GIF; any other URL
                // loads as a still image.
                if (item.icon.endsWith(".gif", true)) {
                    Glide.with(imageView).asGif().load(item.icon).apply(requestBuilder).into(imageView)
                } else {
                    Glide.with(imageView).load(item.icon).apply(requestBuilder).into(imageView)
                }
            }
        }
    }
}
