/* Stand-in for Tencent COS (com.tencent.cos.xml, not served): the server answered with an error status. */
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    private final int statusCode;

    public CosXmlServiceException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
