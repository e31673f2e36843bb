package com.telralix.insight.scan.file;

import java.util.Set;

import com.telralix.insight.scan.model.Scan;

/**
 * One scan with its counts. The licensed features come from the licence server through the caller;
 * a feature pack that is not among them is not scanned.
 */
public class ScanSession
{
  /**
   * Each session makes its own Scan and Stats once and never replaces them.
   */
  private final Scan scan = new Scan();

  private final Stats stats = new Stats();

  /**
   * The set is held as given, not copied.
   */
  private final Set<String> licensedFeatures;

  public ScanSession(final Set<String> licensedFeatures) {
    this.licensedFeatures = licensedFeatures;
  }

  public Scan getScan() {
    return scan;
  }

  public Set<String> getLicensedFeatures() {
    return licensedFeatures;
  }

  public Stats getStats() {
    return stats;
  }
}
