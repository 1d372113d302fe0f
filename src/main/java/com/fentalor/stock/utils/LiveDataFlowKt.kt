package com.fentalor.stock.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * 向上转型为只读类型
 */
fun <T:Any> MutableLiveData<T>.asLiveData(): LiveData<T> = this

/**
 * Returns the same instance typed as SharedFlow. No copy is made.
 */
fun <T:Any> MutableSharedFlow<T>.asSharedFlow(): SharedFlow<T> = this
