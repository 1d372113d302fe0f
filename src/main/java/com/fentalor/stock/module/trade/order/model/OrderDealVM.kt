/*
 * Provides a view model that asks a TodayOrderDealLoader for today's order records and passes its
 * two callbacks on as read-only LiveData: a list of records and an (Int, Throwable?) result pair.
 * The loader is built on first use and told to cancel everything when the model is cleared.
 */
package com.fentalor.stock.module.trade.order.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fentalor.stock.utils.asLiveData
import app.trade.order.TodayOrderDealLoader

class OrderDealVM : ViewModel() {

    private val mutableTradeRecords = MutableLiveData<MutableList<Any>>()
    val tradeRecords = mutableTradeRecords.asLiveData()

    private val mutableOrderResult = MutableLiveData<Pair<Int, Throwable?>>()
    val orderResult = mutableOrderResult.asLiveData()

    /**
     * postValue lets the loader's callbacks arrive off the main thread, and each incoming list is
     * copied into a new MutableList before it is posted.
     */
    private val repository = lazy {
        TodayOrderDealLoader(
            {
                mutableTradeRecords.postValue(it.toMutableList())
            },
            {
                mutableOrderResult.postValue(Pair(it.first, it.second))
            }
        )
    }

    private val manager get() = repository.value


    override fun onCleared() {
        super.onCleared()
        cancelOrders()
    }

    fun cancelOrders() {
        manager.cancelAll()
    }

    fun submitOrder(marketCode: String?) {
        manager.loadTodayOrders(marketCode)
    }
}
