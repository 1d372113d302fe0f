package internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Helpers of the generated protocol buffer messages. */
public final class Internal {
    private Internal() {
    }

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static <T> List<T> newMutableList() {
        return new ArrayList<>();
    }

    /** An unmodifiable copy of list; name is the field, for the error when list is null. */
    public static <T> List<T> immutableCopyOf(String name, List<T> list) {
        if (list == null) {
            throw new NullPointerException(name + " == null");
        }
        return Collections.unmodifiableList(new ArrayList<>(list));
    }

    public static void checkElementsNotNull(List<?> list) {
        for (int i = 0, size = list.size(); i < size; i++) {
            if (list.get(i) == null) {
                throw new NullPointerException("Element at index " + i + " is null");
            }
        }
    }
}
