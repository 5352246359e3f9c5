package com.zalrelia.pages;

public final class DmeTools {
    /** A background job refused to run; carries the title for the message. */
    public static final class JobRefused extends Exception {
        public final String title;

        /**
         * The title is kept apart from the exception message, so a caller can show both.
         */
        public JobRefused(String title, String message) {
            super(message);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
            // Only the title is stored in a field; the message goes to the exception.
            this.title = title;
        }
    }
}
