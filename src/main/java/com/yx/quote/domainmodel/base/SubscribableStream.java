package com.yx.quote.domainmodel.base;

import com.yx.quote.domainmodel.stream.RealtimeStream;

/** The realtime quote stream as watched by subscription: each watch hands back RealtimeStreams. */
public abstract class SubscribableStream extends DomainModelStream<RealtimeStream> {
}
