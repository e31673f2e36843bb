package com.telralix.insight.scan.file;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts of a scan session: the files scanned and the errors met.
 */
public class Stats
{
  /**
   * AtomicInteger lets several threads count without a lock.
   */
  public final AtomicInteger files = new AtomicInteger();

  public final AtomicInteger errorCount = new AtomicInteger();
}
