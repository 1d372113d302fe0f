/* Stand-in for Tencent COS (com.tencent.cos.xml, not served): the result of a finished request. */
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public int httpCode;
    public String httpMessage;
    public String accessUrl;
}
