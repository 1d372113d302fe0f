/* Stand-in for Tencent COS (com.tencent.cos.xml, not served): a request failed on this side (I/O, bad input). */
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public final int errorCode;

    public CosXmlClientException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
