/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.yx.basic.model.http.engine.interceptor;

abstract public class InterceptorBase {
}
