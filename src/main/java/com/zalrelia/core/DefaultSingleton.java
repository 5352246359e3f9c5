/*
 * Option subclass with one shared instance, exposed as INSTANCE.
 */
package com.zalrelia.core;

public final class DefaultSingleton extends Option {
    public static final DefaultSingleton INSTANCE = new DefaultSingleton();
}
