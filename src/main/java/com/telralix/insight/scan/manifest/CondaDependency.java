/*
 * Parses one Conda "name=version" line into an immutable name and version pair and prints it back
 * joined by "=".
 */
package com.telralix.insight.scan.manifest;

/**
 * Conda dependency information (name and version) parsed from a "name=version" line.
 */
public class CondaDependency {

  public static final String SEPARATOR = "=";

  private final String name;

  private final String version;

  private CondaDependency(String name, String version) {
    this.name = name;
    this.version = version;
  }

  public static CondaDependency fromString(String line) {
    // Only the first two parts are used: "numpy=1.21.0=py39h" keeps version 1.21.0 and drops the
    // rest, and a line with no "=" returns null.
    String[] array = line.split(SEPARATOR);
    if (array.length < 2) {
      return null;
    }
    return new CondaDependency(array[0], array[1]);
  }

  @Override
  public String toString() {
    return name + SEPARATOR + version;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }
}
