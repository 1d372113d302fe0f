package com.fentalor.stock.module.quote.stockquote.finance;

/** Observers of the finance requests. */
public final class FinanceObservers {
    private FinanceObservers() {
    }

    /** A finance request's observer: subclasses handle the result, errors are logged. */
    public static class ResponseObserver<T> extends observer.ResponseObserver<T> {
    }
}
