package com.lb.library.translucent;

import android.view.View;

/** A view handed to a TranslucentContainer. */
public class TranslucentElement {

    private final View view;

    public TranslucentElement(View view) {
        this.view = view;
    }
}
