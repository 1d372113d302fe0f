/*
 * Base holder for IPO center rows that creates its ViewBinding by reflection from the subclass's
 * first type argument, and offers a throttled item click. Subclasses override bind and read the
 * binding, which stays null if creating it failed.
 */
package com.fentalor.stock.module.quote.market.adapter

import callback.ItemCallback
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.yx.basic.utils.log.YXLog
import binding.ViewClicks
import java.lang.reflect.ParameterizedType
import java.util.concurrent.TimeUnit

open class IPOCenterBaseViewHolder<VB : ViewBinding, T>(view: View) : RecyclerView.ViewHolder(view) {
    private val className = javaClass.simpleName

    protected var binding : VB? = null

    init {
        // The first type argument is the ViewBinding class; its static bind(View) creates the binding
        val clz = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        try {
            binding = clz.getDeclaredMethod("bind", View::class.java).invoke(null, view) as VB
        } catch (e:Exception) {
            // Only the error is logged, so binding stays null and subclasses must allow for that.
            YXLog.e(className, e)
        }
    }

    fun binding() = binding

    open fun bind(data: T, listener: ItemCallback?) {}

    open fun bindClick(data: T, block: ((T) -> Unit)?) {
        // A null block subscribes nothing; otherwise a tap within 500 ms of an accepted tap is
        // dropped.
        block?: return
        ViewClicks.clicks(itemView)
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe { block(data) }
    }

}
