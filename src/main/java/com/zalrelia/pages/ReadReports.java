package com.zalrelia.pages;

/** AppState under the name most of its callers use: the current read's state and its messages. */
public abstract class ReadReports extends AppState {
}
