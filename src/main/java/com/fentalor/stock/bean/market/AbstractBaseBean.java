/*
 * Abstract class with no members; it adds nothing for subclasses.
 */
package com.fentalor.stock.bean.market;

public abstract class AbstractBaseBean {
}
