package com.telralix.insight.scan.manifest;

/**
 * A Bower dependency; hasEqual tells that its version was written with a leading "=".
 */
public final class BowerDependency {
  public String name;
  public String version;
  public boolean hasEqual;

  /**
   * Holds the three values exactly as passed; this class does no parsing or checking of them.
   */
  public BowerDependency(final String name, final String version, final boolean hasEqual) {
    this.name = name;
    this.version = version;
    this.hasEqual = hasEqual;
  }
}
