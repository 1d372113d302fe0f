/*
 * Shows risk levels as name and description rows through Holder. Each name is colored by
 * TradeUtils.getRiskColor for that level's value, and the description shows the entry's radio
 * field.
 */
package com.fentalor.stock.module.trade.hold.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.response.RiskLevelResponse
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.TradeUtils

import java.util.ArrayList

class RiskLevelAdapter : RecyclerView.Adapter<Holder>() {

    private lateinit var inflater: LayoutInflater
    private var items: ArrayList<RiskLevelResponse.ListBean> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): Holder {
        // Reassigned on each creation from the parent's context.
        inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_risk_level, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, i: Int) {
        val descText = holder.getDescText()
        descText?.text = items[i].radio
        val nameText = holder.getNameText()
        nameText?.text = items[i].name
        nameText?.setTextColor(ResUtils.getColorFromTop(TradeUtils.getRiskColor(items[i].value)))
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
