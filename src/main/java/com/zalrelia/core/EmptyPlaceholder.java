/*
 * Declares a final class that has no fields, methods or behaviour.
 */
package com.zalrelia.core;

public final class EmptyPlaceholder {}
