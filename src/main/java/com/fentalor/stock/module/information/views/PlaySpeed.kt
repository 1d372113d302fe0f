/*
 * A vertical speed picker with four options inflated from its layout binding. Tapping any option
 * hides the whole view.
 */
package com.fentalor.stock.module.information.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.fentalor.stock.databinding.LayoutSpeedBinding

class PlaySpeed(context: Context, attr: AttributeSet) : LinearLayout(context, attr) {
    /**
     * Passing this as the parent attaches the inflated option views directly to this LinearLayout.
     */
    private val binding = LayoutSpeedBinding.inflate(LayoutInflater.from(context), this)
    private var onItemSelectListener : OnSpeedSelectListener? = null

    fun setOnItemSelectListener(listener : OnSpeedSelectListener) {

    }

    /**
     * The init block runs after the property initializers, so the binding is already inflated when
     * the click listeners are set.
     */
    init {
        orientation = VERTICAL
        binding.firstOption.setOnClickListener {
            visibility = View.GONE
        }
        binding.secondOption.setOnClickListener {
            visibility = View.GONE
        }
        binding.thirdOption.setOnClickListener {
            visibility = View.GONE
        }
        binding.fourthOption.setOnClickListener {
            visibility = View.GONE
        }
    }

    interface OnSpeedSelectListener {

    }
}
