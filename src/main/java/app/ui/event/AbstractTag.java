/*
 * Declares an empty abstract class with no fields or methods.
 */
package app.ui.event;

public abstract class AbstractTag {
}
