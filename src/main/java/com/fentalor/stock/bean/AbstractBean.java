/*
 * Declares an abstract type with no members, so subclasses inherit nothing from it.
 */
package com.fentalor.stock.bean;

public abstract class AbstractBean {
}
