/*
 * Empty abstract base type that LanguageHelper extends; it declares no members.
 */
package app.lang;

public abstract class TranslatableBase {
}
