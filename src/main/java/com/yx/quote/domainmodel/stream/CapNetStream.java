/*
 * Fetches net money inflow for one security and type, keeping the whole payload through DataStream
 * and its list of points in datas. The type goes into both the request, as a string, and the key,
 * so the intraday and multi-day series are separate streams.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.response.CapNetResponse;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.domainmodel.model.quote.data.CapNetData;
import com.yx.quote.domainmodel.model.secu.SecuID;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/** Net money inflow of a security over the day (type 1) or over days (type 2). */
public class CapNetStream extends DataStream<CapNetStream, CapNetResponse> {
    private final SecuID id;
    private final int type;
    private List<CapNetData> datas;

    public CapNetStream(SecuID id, int type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public String getKeyValue() {
        return "capnet_" + id.getId() + "_" + type;
    }

    @Override
    protected Observable<QuoteHttpResponse<CapNetResponse>> request(QuoteHttpLoader loader) {
        return loader.queryCapNet(id.getId(), String.valueOf(type)).map(r -> {
            // Runs inside DataStream's load, before its own check, and sets datas by isSuccess
            // alone; a failed response or one with no data keeps the earlier list.
            if (r.isSuccess() && r.getData() != null) datas = r.getData().getList();
            return r;
        });
    }

    @Override
    protected void copyData(com.yx.quote.domainmodel.base.DomainModelStream newStream) {
        super.copyData(newStream);
        // The base copies only mData, so the list is copied here as well.
        if (newStream instanceof CapNetStream) datas = ((CapNetStream) newStream).datas;
    }

    public List<CapNetData> getDatas() {
        return datas;
    }

    public void setDatas(List<CapNetData> datas) {
        this.datas = datas;
    }
}
