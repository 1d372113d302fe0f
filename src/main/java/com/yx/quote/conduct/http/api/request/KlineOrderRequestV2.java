/*
 * Empty second-version chart events request body, marked @Keep for code shrinking.
 */
package com.yx.quote.conduct.http.api.request;

@androidx.annotation.Keep
public class KlineOrderRequestV2 {
}
