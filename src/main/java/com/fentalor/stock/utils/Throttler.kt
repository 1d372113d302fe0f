/*
 * Runs a task at most once per interval: a call after the window runs it at once, while calls
 * inside it collapse into one delayed run at the window's end. lastRunTime holds the last or next
 * scheduled run time.
 */
package com.fentalor.stock.utils

import com.yx.basic.common.SingleManager

/**
 * 节流工具类
 * 用于减少Handler post操作的频率
 */
class Throttler private constructor(private val intervalMs: Int) {

	private var lastRunTime = 0L

	/**
	 * 节流执行的入口：
	 * 1. 如果距离上次执行时间已超过 intervalMs，立即移除队列并执行。
	 * 2. 否则计算剩余时间，通过 postDelay 延迟执行。
	 */
	fun postThrottled(task: Runnable) {
		val now = System.currentTimeMillis()
		if (now - lastRunTime >= intervalMs) {
			SingleManager.getHandlerTools().removeCallbacksFromUi(task)
			lastRunTime = System.currentTimeMillis()  // 同步使用 lastRunTime，保证每次执行间隔下限
			task.run()
		} else {
			// 否则等待剩余时间不再直接执行，保证最终一次操作
			val waitMs = if (now < lastRunTime) lastRunTime - now else intervalMs - (now - lastRunTime)
			lastRunTime = now + waitMs
			SingleManager.getHandlerTools().removeCallbacksFromUi(task)
			SingleManager.getHandlerTools().postDelayToUi(task, waitMs)
		}
	}

	companion object {
		@JvmStatic
		fun create(intervalMs: Int = 300): Throttler {
			return Throttler(intervalMs)
		}
	}
}
