package app.tasks;

public final class DialogConfig {
    public final String cancelLabel;
    public final String confirmLabel;
    public final functions.Callback doneAction;
    public final String message;
    public final functions.Callback negativeAction;
    public final boolean showKeyboard;
    public final String subtitle;
    public final String title;
    /** The same value as {@link #subtitle}: the message's kind tag ("payment", "key"), by which queued messages are matched. */
    public final String id;
    /** The same value as {@link #subtitle}, under the name the queue compares. */
    public final String name;

    // mask marks which trailing arguments fall back to their defaults
    public DialogConfig(String subtitle, String title, String message, functions.Callback tone, int mask) {
        functions.Callback negativeAction = (mask & 16) != 0 ? new FilterPredicate(12) : tone;
        // The done action is always this default; no argument changes it.
        functions.Callback doneAction2 = new FilterPredicate(13);
        // Subtitle is not checked and may be null, but a null title or message throws here before
        // any field is set.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "msg");
        String confirmLabel = (mask & 8) != 0 ? "OK" : "Show me";
        String cancelLabel = (mask & 32) != 0 ? null : "OK";
        boolean showKeyboard = (mask & 128) != 0;
        this.subtitle = subtitle;
        this.id = subtitle;
        this.name = subtitle;
        this.title = title;
        this.message = message;
        this.confirmLabel = confirmLabel;
        this.negativeAction = negativeAction;
        this.cancelLabel = cancelLabel;
        this.doneAction = doneAction2;
        this.showKeyboard = showKeyboard;
    }
}
