/*
 * Abstract base type that declares no members and no behavior of its own.
 */
package com.yx.quote.domainmodel.base;

public abstract class DomainModelBase {
}
