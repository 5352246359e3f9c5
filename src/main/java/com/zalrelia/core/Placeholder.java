/*
 * Empty class with no fields or methods.
 */
package com.zalrelia.core;

public final class Placeholder {
}
