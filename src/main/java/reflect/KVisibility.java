/*
 * Four visibility levels plus an EnumEntries list built from values().
 */
package reflect;

public enum KVisibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    private static final kotlin.enums.EnumEntries labels = kotlin.enums.EnumEntriesKt.enumEntries(values());

}
