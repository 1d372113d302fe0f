/*
 * A skinnable layout that shows an AI entry view. It is hidden when AI is disabled, and a tap
 * calls AiViewHelper.openAi. The binding is created both in the editor preview and at runtime.
 * Visibility, background, helper binding and the click listener are set up only at runtime.
 */
package com.fentalor.stock.module.ai

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemSearchAiViewBinding
import com.yxzq.support.skin.widget.SkinCompatConstraintLayout
import ai.AiViewHelper

class ItemSearchAIView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SkinCompatConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * In edit mode the layout is inflated into this view and then bound. Otherwise the
     * two-argument inflate adds the layout to this view directly.
     */
    private val binding: ItemSearchAiViewBinding = if (isInEditMode()) {
        LayoutInflater.from(context).inflate(R.layout.item_search_ai_view, this, true)
        ItemSearchAiViewBinding.bind(this)
    } else {
        ItemSearchAiViewBinding.inflate(LayoutInflater.from(context), this)
    }

    init {
        if (!isInEditMode) {
            // isAiEnabled is read only once, at construction, so later changes to it do not update
            // this view.
            visibility = if (AiViewHelper.isAiEnabled) View.VISIBLE else View.GONE
            setBackgroundResource(R.drawable.bg_item_ai_view)
            AiViewHelper.bindView(binding.aiView)
            binding.root.setOnClickListener {
                AiViewHelper.openAi(context)
            }
        }
    }
}
