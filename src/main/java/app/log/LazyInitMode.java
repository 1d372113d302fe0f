/*
 * Three initialization modes, with their entries also held in a private Kotlin EnumEntries list.
 */
package app.log;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LazyInitMode {

    SYNCHRONIZED,

    PUBLICATION,

    NONE;

    final private static EnumEntries entries = EnumEntriesKt.enumEntries(LazyInitMode.values());
}
