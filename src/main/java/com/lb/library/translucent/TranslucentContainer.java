package com.lb.library.translucent;

/** A view that draws its elements translucent. */
public interface TranslucentContainer {

    void addElement(TranslucentElement element);
}
