package com.zalrelia.pages;

/**
 * Message callback shared by three uses, picked by {@code line}; each of them writes the
 * message to the activity's log.
 */
public final class LogLineHandler implements p.l_2 {

  public final FlashPanel target;
  public final int line;

  public LogLineHandler(FlashPanel target, int line) {
    this.target = target;
    this.line = line;
  }

  public void append(String message) {
    b(message);
  }

  @Override
  public Object b(Object loggedAlready) {
    // Every branch casts to String and logs it, so a non-String argument throws
    // ClassCastException.
    switch (line) {
      case 0: {
        String s = (String) loggedAlready;
        target.activity.logMessage(s);
        return kotlin.Unit.INSTANCE;
      }
      case 1: {
        String s = (String) loggedAlready;
        target.activity.logMessage(s);
        return kotlin.Unit.INSTANCE;
      }
      default: {
        String s = (String) loggedAlready;
        target.activity.logMessage(s);
        return kotlin.Unit.INSTANCE;
      }
    }
  }
}
