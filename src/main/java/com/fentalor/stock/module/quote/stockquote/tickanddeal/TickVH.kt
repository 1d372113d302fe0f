/*
 * RecyclerView holder that exposes the tick row binding for direct access to its views.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.databinding.ItemTickDetailBinding

class TickVH(val binding: ItemTickDetailBinding) : RecyclerView.ViewHolder(binding.root)
