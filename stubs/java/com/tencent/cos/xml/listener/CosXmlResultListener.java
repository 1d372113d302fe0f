/* Stand-in for Tencent COS (com.tencent.cos.xml, not served): told when a transfer task ends. */
package com.tencent.cos.xml.listener;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;

public interface CosXmlResultListener {
    void onSuccess(CosXmlResult result);

    /** One of the two exceptions is null. */
    void onFail(CosXmlClientException clientException, CosXmlServiceException serviceException);
}
