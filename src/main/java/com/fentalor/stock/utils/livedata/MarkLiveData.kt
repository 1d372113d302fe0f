package com.fentalor.stock.utils.livedata

import androidx.lifecycle.MutableLiveData

/** A MutableLiveData that hands every value it is set to markFunc (for example to save it). */
open class MarkLiveData<T>(initialValue: T, private val markFunc: (T?) -> Unit) : MutableLiveData<T>(initialValue) {
    override fun setValue(value: T?) {
        super.setValue(value)
        markFunc(value)
    }
}
