package com.fentalor.stock.utils.livedata

import androidx.lifecycle.MutableLiveData

/**
 * A MutableLiveData that hands every value it is set to markFunc (for example to save it); with
 * readFunc, getValue returns the stored value as readFunc maps it.
 */
open class MarkLiveData<T>(initialValue: T, private val markFunc: (T?) -> Unit, private val readFunc: ((T?) -> T?)? = null) : MutableLiveData<T>(initialValue) {
    override fun setValue(value: T?) {
        super.setValue(value)
        markFunc(value)
    }

    override fun getValue(): T? {
        val value = super.getValue()
        return if (readFunc == null) value else readFunc.invoke(value)
    }
}
