/*
 * Null-tolerant list and collection helpers: null counts as empty, and lookups and removals test a
 * Condition on each element.
 */
package com.lb.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CollectionUtils {

    public interface Condition<T> {
        boolean matches(T t);
    }

    private CollectionUtils() {
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isIndexInvalid(List<?> list, int index) {
        // Also true for a null list, so a caller can index safely after a false result.
        return list == null || index < 0 || index >= list.size();
    }

    /** Element-wise equality; two nulls are equal. */
    public static boolean isEqual(List<?> a, List<?> b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Past the null checks, List.equals compares the sizes and then the elements in order.
        return a.equals(b);
    }

    public static <T> List<T> asList(T item) {
        // A mutable ArrayList, so the caller can add more items.
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    public static <T> int indexOf(List<T> list, Condition<T> condition) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Returns the first match, or -1 for a null list or no match.
                if (condition.matches(list.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static <T> void removeIf(Collection<T> collection, Condition<T> condition) {
        removeIf(collection, null, condition);
    }

    /** Removes the matching items, testing each once in order, and adds them to removedOut. */
    public static <T> void removeIf(Collection<T> collection, List<T> removedOut, Condition<T> condition) {
        if (collection == null) {
            return;
        }
        // Removal goes through the iterator so the loop can go on over the remaining items.
        Iterator<T> it = collection.iterator();
        while (it.hasNext()) {
            T t = it.next();
            if (condition.matches(t)) {
                it.remove();
                // removedOut is optional; removed items are added in iteration order, after
                // whatever it already holds.
                if (removedOut != null) {
                    removedOut.add(t);
                }
            }
        }
    }
}
