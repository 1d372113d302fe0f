package com.fentalor.stock.module.trade.hold.model;

import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.EndOrderRecordResp;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;

/** The statement list requests of the statements screen. */
public class EndOrderApi {

    /** A page of statements: account type, settlement period (0 all, 1 daily, 2 monthly), date type and custom range (ms). */
    public Observable<BaseResponse<EndOrderRecordResp>> endOrder(int accountType, int statementType, int dateType,
                                                                 int pageNum, int pageSize, long startTime, long endTime) {
        return TradeLoader.get().queryEndOrderRecords(accountType, statementType, dateType, pageNum, pageSize, startTime, endTime);
    }
}
