/*
 * Builds 64-bit ids from the milliseconds elapsed since EPOCH, a 10-bit worker number and a 12-bit
 * sequence. nextId is synchronized so one instance can be shared across threads, and it holds the
 * clock at lastTimestamp when time steps back.
 */
package com.yx.basic.common;

/**
 * Snowflake ids: milliseconds since an epoch, a worker number and a per-millisecond sequence.
 */
public class SnowflakeIdTools {

    private static final long EPOCH = 1577836800000L;
    private static final long WORKER_BITS = 10L;
    private static final long SEQUENCE_BITS = 12L;
    private static final long SEQUENCE_MASK = (1L << SEQUENCE_BITS) - 1;

    private final long workerId;
    private long lastTimestamp = -1L;
    private long sequence;

    public SnowflakeIdTools() {
        this(new java.util.Random().nextInt(1 << WORKER_BITS));
    }

    public SnowflakeIdTools(long workerId) {
        // Only the low 10 bits are kept, e.g. 1025 becomes 1.
        this.workerId = workerId & ((1L << WORKER_BITS) - 1);
    }

    public synchronized long nextId() {
        long now = System.currentTimeMillis();
        if (now < lastTimestamp) {
            now = lastTimestamp;
        }
        if (now == lastTimestamp) {
            // The sequence wraps after 4096 ids in one millisecond; on wrapping to 0 the loop
            // spins until the clock passes lastTimestamp.
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                while (now <= lastTimestamp) {
                    now = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = now;
        return ((now - EPOCH) << (WORKER_BITS + SEQUENCE_BITS)) | (workerId << SEQUENCE_BITS) | sequence;
    }
}
