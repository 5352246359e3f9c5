package com.zalrelia.pages;

/** Receives a yes/no answer. */
public interface BooleanCallback {
    void onResult(boolean value);
}
