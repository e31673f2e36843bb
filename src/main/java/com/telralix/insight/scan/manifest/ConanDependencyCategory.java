package com.telralix.insight.scan.manifest;

/**
 * The sections of a conanfile.txt or conaninfo.txt, each named by its header line.
 */
public enum ConanDependencyCategory
{
  REQUIRES("[requires]"),
  BUILD_REQUIRES("[build_requires]"),
  FULL_REQUIRES("[full_requires]"),
  GENERATORS("[generators]"),
  OPTIONS("[options]"),
  IMPORTS("[imports]"),
  FULL_OPTIONS("[full_options]"),
  FULL_SETTINGS("[full_settings]"),
  SETTINGS("[settings]"),
  ENV("[env]"),
  RECIPE_HASH("[recipe_hash]");

  private final String header;

  ConanDependencyCategory(final String header) {
    this.header = header;
  }

  /**
   * Returns the category whose header is the trimmed line, or null when the line is no header.
   */
  public static ConanDependencyCategory fromString(final String line) {
    for (final ConanDependencyCategory category : values()) {
      // The line is trimmed before an exact, case-sensitive match, so " [requires] " is a header
      // but "[Requires]" is not. A null line throws NullPointerException.
      if (category.header.equals(line.trim())) {
        return category;
      }
    }
    return null;
  }
}
