/*
 * Relays strings from postToken to collectors of sharedFlow through a MutableSharedFlow with
 * default settings, so it has no replay or buffer.
 */
package com.fentalor.stock.module.user.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fentalor.stock.utils.asSharedFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class DoubleVerifyVM: ViewModel() {
    private val mutableFlow = MutableSharedFlow<String>()
    val sharedFlow = mutableFlow.asSharedFlow()

    fun postToken(token: String) {
        // Launching in viewModelScope lets non-suspending callers post, and the pending emit is
        // cancelled when the view model is cleared.
        viewModelScope.launch {
            mutableFlow.emit(token)
        }
    }

}
