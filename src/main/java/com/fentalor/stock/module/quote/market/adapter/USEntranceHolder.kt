/*
 * Holds one page of module entrance buttons: five entrance layouts, plus an icon and a title for
 * the first four. bindPage stretches the row to the window width and hides the fifth layout. It
 * shows each of the first four titles and icons only where the page's entranceItemList has an
 * entry at that index. entranceLayouts is public so the adapter can attach click listeners by
 * slot, and a slot's array index is the item index used when that slot is tapped.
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
import com.fentalor.stock.utils.ResourceUtil
import com.yx.basic.utils.UIUtil

import com.bumptech.glide.load.engine.DiskCacheStrategy

import app.image.ImageRequestOptions

import collection.CollectionUtils

class USEntranceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Array order sets the item index a click maps to: entranceLayout1 is index 0, through
     * entranceLayout5 at index 4.
     */
    val entranceLayouts: Array<LinearLayout>
    private val entranceIcons: Array<ImageView>
    private val entranceTitles: Array<TextView>

    // 模块入口1
    private val entranceLayout1: LinearLayout = itemView.findViewById(R.id.entrance_layout_1)
    private val entranceIcon1: ImageView = itemView.findViewById(R.id.entrance_iv_1)
    private val entranceTitle1: TextView = itemView.findViewById(R.id.entrance_tv_1)

    // 模块入口2
    private val entranceLayout2: LinearLayout = itemView.findViewById(R.id.entrance_layout_2)
    private val entranceIcon2: ImageView = itemView.findViewById(R.id.entrance_iv_2)
    private val entranceTitle2: TextView = itemView.findViewById(R.id.entrance_tv_2)

    // 模块入口3
    private val entranceLayout3: LinearLayout = itemView.findViewById(R.id.entrance_layout_3)
    private val entranceIcon3: ImageView = itemView.findViewById(R.id.entrance_iv_3)
    private val entranceTitle3: TextView = itemView.findViewById(R.id.entrance_tv_3)

    // 模块入口4
    private val entranceLayout4: LinearLayout = itemView.findViewById(R.id.entrance_layout_4)
    private val entranceIcon4: ImageView = itemView.findViewById(R.id.entrance_iv_4)
    private val entranceTitle4: TextView = itemView.findViewById(R.id.entrance_tv_4)

    // 模块入口5
    private val entranceLayout5: LinearLayout = itemView.findViewById(R.id.entrance_layout_5)

    /**
     * Serves as both the loading image and the error image of glideRequest.
     */
    private var placeholderDrawable: Drawable

    private var glideRequest: ImageRequestOptions

    init {
        placeholderDrawable =
            ResourceUtil.getDrawable(itemView.context, R.drawable.ic_navigation_place_holder)
        glideRequest = ImageRequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .placeholder(placeholderDrawable)
            .error(placeholderDrawable)
        entranceLayouts = arrayOf(
            entranceLayout1,
            entranceLayout2,
            entranceLayout3,
            entranceLayout4,
            entranceLayout5
        )
        // Only four icons and titles exist, so the loops in bindPage cover indices 0 to 3.
        entranceIcons = arrayOf(entranceIcon1, entranceIcon2, entranceIcon3, entranceIcon4)
        entranceTitles = arrayOf(entranceTitle1, entranceTitle2, entranceTitle3, entranceTitle4)
    }

    fun bindPage(page: ModuleEntrancePage) {
        var layoutParams = itemView.layoutParams
        // Every bind widens the row to the full window width.
        layoutParams.width = UIUtil.getWindowScreenWidth(itemView.context)
        itemView.layoutParams = layoutParams
        // 不展示第五个入口
        entranceLayout5.visibility = View.GONE
        for ((index, textView) in entranceTitles.withIndex()) {
            // A missing entry makes the slot INVISIBLE rather than GONE, so it keeps its space and
            // the slots after it stay in place. For example, a page with three items shows titles
            // 0–2 and leaves slot 3 blank.
            val entranceItem = CollectionUtils.getOrNull(page.entranceItemList, index)
            if (entranceItem == null) {
                textView.visibility = View.INVISIBLE
            } else {
                textView.visibility = View.VISIBLE
                textView.text = entranceItem.moduleName
            }
        }
        // Icons follow the same visibility rule as the titles.
        for ((index, imageView) in entranceIcons.withIndex()) {
            val entranceItem = CollectionUtils.getOrNull(page.entranceItemList, index)
            if (entranceItem == null) {
                imageView.visibility = View.INVISIBLE
            } else {
                imageView.visibility = View.VISIBLE
            }
        }
    }
}
