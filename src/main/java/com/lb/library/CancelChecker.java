/*
 * Answers whether work has been cancelled; CancelSignal implements it.
 */
package com.lb.library;

public interface CancelChecker {
    boolean isCanceled();
}
