package com.yx.quote.domainmodel.repository;

import com.yx.quote.domainmodel.base.DomainModelStream;

/** Answers streams: each request's answer goes back through the callback's onResponse. */
public interface Repository {
    void anewRequest(DomainModelStream stream);

    void sendRequest(DomainModelStream stream);

    void cancelRequest(DomainModelStream stream);

    void cancelAllRequest();

    void setCallback(RepositoryCallback callback);

    interface RepositoryCallback {
        void onAnewRequest();

        boolean onResponse(DomainModelStream response);
    }
}
