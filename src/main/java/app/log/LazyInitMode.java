package app.log;

import enums.EnumEntryList;
import enums.EnumEntryLists;

public enum LazyInitMode {

    SYNCHRONIZED,

    PUBLICATION,

    NONE;

    /**
     * Built once from values(), so entries follow the declaration order above.
     */
    final private static EnumEntryList entries = EnumEntryLists.of(LazyInitMode.values());
}
