package com.zalrelia.core;

/** The formula node type of the operator and number nodes; the same node as ValueFunction. */
public abstract class Expression extends ValueFunction {
}
