package app.tasks;

/** {@link StringUtils} under the name most callers use. */
public abstract class TextHelper extends StringUtils {}
