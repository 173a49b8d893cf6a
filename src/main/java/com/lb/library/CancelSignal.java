package com.lb.library;

/** A cancel flag one thread sets and another polls. */
public class CancelSignal implements CancelChecker {

    private volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
