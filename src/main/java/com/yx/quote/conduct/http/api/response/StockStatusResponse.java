/*
 * Empty stock status reply; with no fields, parsing into it keeps nothing.
 */
package com.yx.quote.conduct.http.api.response;

public class StockStatusResponse {
}
