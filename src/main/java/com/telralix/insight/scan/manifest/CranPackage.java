package com.telralix.insight.scan.manifest;

/**
 * A package name and version from a CRAN installed-packages table.
 */
public final class CranPackage
{
  public String name;
  public String version;

  /**
   * Both values are kept as passed; nothing is trimmed or checked here.
   */
  public CranPackage(final String name, final String version) {
    this.name = name;
    this.version = version;
  }
}
