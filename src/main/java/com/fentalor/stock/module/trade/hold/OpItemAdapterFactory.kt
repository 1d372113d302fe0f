package com.fentalor.stock.module.trade.hold

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.utils.Check
import menu.OperationItem

/**
 * Used as a lazy initializer; each invoke creates a new adapter mapping OperationItem items to
 * layout_op_item.
 */
internal object OpItemAdapterFactory : () -> SlimAdapter{

    override fun invoke(): SlimAdapter {
        return SlimAdapter.create().register(R.layout.layout_op_item,OperationItem::class.java){
            data, injector -> bindOpItem(data,injector)
        }
    }
    
    private fun bindOpItem(data: OperationItem, injector: IViewInjector) {
        val imgView = injector.findViewById(R.id.iv_img) as ImageView
        val descView = injector.findViewById(R.id.tv_desc) as TextView
        val labelView = injector.findViewById(R.id.tv_label) as TextView
        val dotView: View = injector.findViewById(R.id.red_dot)

        imgView.setImageResource(data.iconRes)
        descView.text = data.desc

        // The label view is shown only for a non-empty label, otherwise removed from layout.
        if (Check.isNotEmpty(data.label)) {
            labelView.visibility = View.VISIBLE
            labelView.text = data.label
        }else{
            labelView.visibility = View.GONE
        }

        // The item's listener is attached, or any previous one cleared when it provides none.
        data.clickListener?.also { injector.itemView().setOnClickListener(it) }
            ?: injector.itemView().setOnClickListener(null)

        // The red dot is always hidden for every item.
        dotView.visibility = View.GONE
    }
}
