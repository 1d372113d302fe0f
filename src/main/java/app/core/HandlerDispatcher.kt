/*
 * A coroutine dispatcher that runs work on an Android Handler's thread. The public constructor
 * builds the posting variant, whose isDispatchNeeded is always true, so every block goes through
 * handler.post. Its immediate property lazily builds a second instance with invokeImmediately set,
 * and an immediate instance returns itself. Delays and timeouts become postDelayed calls that are
 * removed from the queue when cancelled or disposed.
 */
package app.core

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * Runs coroutines on a Handler's thread; the immediate variant runs them in place when already on
 * that thread. Delays are handler posts, removed again on cancellation.
 */
@OptIn(InternalCoroutinesApi::class)
class HandlerDispatcher private constructor(
    private val handler: Handler,
    private val invokeImmediately: Boolean,
) : LifecycleBase() {

    constructor(handler: Handler) : this(handler, false)

    private val immediateDispatcher: HandlerDispatcher by lazy {
        if (invokeImmediately) this else HandlerDispatcher(handler, true)
    }

    override val immediate: MainCoroutineDispatcher
        get() = immediateDispatcher

    /**
     * For the immediate variant called on the handler's own looper this is false, so the block
     * runs in place; from any other thread it is true and the block is posted.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val block = Runnable { continuation.resume(Unit) }
        // A negative delay becomes 0, and large values are capped at half of Long.MAX_VALUE, so
        // adding the current uptime inside postDelayed stays in range.
        handler.postDelayed(block, timeMillis.coerceIn(0, MAX_DELAY))
        // A cancelled delay leaves no pending resume in the handler's queue.
        continuation.invokeOnCancellation { handler.removeCallbacks(block) }
    }

    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
        handler.postDelayed(block, timeMillis.coerceIn(0, MAX_DELAY))
        return DisposableHandle { handler.removeCallbacks(block) }
    }

    override fun toString(): String = if (invokeImmediately) "Main.immediate[$handler]" else "Main[$handler]"

    private companion object {
        const val MAX_DELAY = Long.MAX_VALUE / 2
    }
}
