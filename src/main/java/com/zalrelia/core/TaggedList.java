/*
 * Pairs an id string with an untyped list, both set once at construction.
 */
package com.zalrelia.core;

import java.util.List;

public final class TaggedList {
  public final String id;
  public final List items;

  public TaggedList(String id, List items) {
    this.id = id;
    this.items = items;
  }
}
