package com.telralix.insight.scan.file;

import java.util.regex.Pattern;

/**
 * Reads `apk info -v` output, a package a line as name-version-rN, into an SBOM of pkg:apk/alpine purls.
 */
public class AlpineProcessor
    extends SbomProcessor
{
  /**
   * The version is the last two parts of the line, e.g. "1.2.3-r0" of "musl-1.2.3-r0".
   */
  private static final Pattern PACKAGE_LINE = Pattern.compile("\\s*(.+)-([^-\\s]+-[^-\\s]+)\\s*");

  public AlpineProcessor(final FileVisitor fileVisitor) {
    super(fileVisitor, "apk", "alpine");
  }

  @Override
  void readComponents(final String text) {
    // For "libcrypto3-3.1.4-r1" the name is libcrypto3 and the version 3.1.4-r1; the greedy name
    // keeps hyphens before the last two parts.
    addMatchingLines(text, PACKAGE_LINE);
  }
}
