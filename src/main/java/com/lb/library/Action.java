package com.lb.library;

/** An action on a value; false means nothing changed. */
public interface Action<T> {
    boolean apply(T t);
}
