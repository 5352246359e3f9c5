/*
 * An empty abstract base with no fields or methods.
 */
package com.zalrelia.core;

public abstract
class SectionBase
{
}
