/*
 * Declares an empty abstract type with no fields or methods of its own.
 */
package com.yx.basic.common.webview;

public abstract class WebViewEventsBase {

}
