/*
 * Exposes one shared polling interval of 5000 milliseconds, five seconds.
 */
package com.fentalor.stock.module.trade.hold.view;

public abstract class PollInterval {

   private static final long pollIntervalMs = 5000;

   public static final long getPollIntervalMs() {
      return pollIntervalMs;
   }
}
