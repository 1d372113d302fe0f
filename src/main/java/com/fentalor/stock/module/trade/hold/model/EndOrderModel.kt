/*
 * Submits an end-order request through EndOrderApi and publishes the result to resultLiveData. On
 * success it publishes the response data. It publishes null on a failed response, with its msg
 * shown as a toast, or on an error, which is logged.
 */
package com.fentalor.stock.module.trade.hold.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fentalor.stock.module.trade.api.response.EndOrderRecordResp
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.utils.log.YXLog
import io.reactivex.rxjava3.disposables.CompositeDisposable

class EndOrderModel : ViewModel() {
    val resultLiveData = MutableLiveData<EndOrderRecordResp?>()
    private val disposables = CompositeDisposable()
    /**
     * Created lazily on the first endOrder call.
     */
    private val api by lazy { EndOrderApi() }

    fun endOrder(accountType:Int, assetType:Int, currencyType:Int, sideType:Int, sizeType:Int, amount:Long, price:Long) {
        disposables.add(
            api.endOrder(accountType, assetType, currencyType, sideType, sizeType, amount, price)
                .subscribe({
                    if (it.isSuccess) {
                        resultLiveData.value = it.data
                    } else {
                        resultLiveData.value = null
                        Tip.showToastText(it.msg)
                    }
                }, {
                    resultLiveData.value = null
                    YXLog.e("EndOrderModel", it.message)
                })
        )
    }

    override fun onCleared() {
        // clear disposes pending requests but leaves the container reusable.
        disposables.clear()
        super.onCleared()
    }
}
