/*
 * Declares an empty final class with no fields or methods.
 */
package com.zalrelia.core;

public final class EmptyCoreHolder {
}
