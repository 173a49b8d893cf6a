/*
 * A single-method predicate that accepts or rejects a value of type T.
 */
package com.lb.library;

public interface Filter<T> {
    boolean accept(T t);
}
