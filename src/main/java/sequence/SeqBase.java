/*
 * Package-private abstract class extending AppConfigHolder with no members of its own.
 */
package sequence;

abstract class SeqBase extends AppConfigHolder {
}
