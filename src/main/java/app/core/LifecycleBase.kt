package app.core

import iwg.qhc_2
import iwg.uju_2

/**
 * Sealed: every direct subclass must be declared in this package and module.
 */
sealed class LifecycleBase : qhc_2(), uju_2
