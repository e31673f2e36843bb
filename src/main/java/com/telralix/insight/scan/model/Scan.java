package com.telralix.insight.scan.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one scan session, and whether any of them holds a third party's scan result.
 */
public class Scan
{
  private final List<ScanItem> items = new ArrayList<>();

  /**
   * This is false until set. Nothing here derives it from the items.
   */
  private boolean hasThirdPartyScanContent;

  public List<ScanItem> getItems() {
    // This returns the live list, so items added through it become part of the scan.
    return items;
  }

  public boolean hasThirdPartyScanContent() {
    return hasThirdPartyScanContent;
  }

  public void setHasThirdPartyScanContent(final boolean hasThirdPartyScanContent) {
    this.hasThirdPartyScanContent = hasThirdPartyScanContent;
  }
}
