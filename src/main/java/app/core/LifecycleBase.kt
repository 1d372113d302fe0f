package app.core

import kotlinx.coroutines.Delay as uju_2
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher as qhc_2

/**
 * Sealed: every direct subclass must be declared in this package and module.
 */
@OptIn(InternalCoroutinesApi::class)
sealed class LifecycleBase : qhc_2(), uju_2
