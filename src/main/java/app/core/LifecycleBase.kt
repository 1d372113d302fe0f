/*
 * Declares a sealed main-thread coroutine dispatcher base that also supports delays.
 */
package app.core

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

@OptIn(InternalCoroutinesApi::class)
sealed class LifecycleBase : MainCoroutineDispatcher(), Delay
