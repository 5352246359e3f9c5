package com.zalrelia.pages;

/** The type of AppState.pageState, a process-wide slot no screen fills yet. */
public final class LookupResult {
}
