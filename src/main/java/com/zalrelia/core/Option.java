package com.zalrelia.core;

/** Base of the shared option objects such as {@link DefaultSingleton}. */
public abstract class Option {
}
