package com.telralix.insight.scan.file;

import java.util.regex.Pattern;

/**
 * Reads `dpkg-query -W` output, a package a line as name<TAB>version, into an SBOM of pkg:deb/debian purls.
 */
public class DebianProcessor
    extends SbomProcessor
{
  /**
   * An architecture suffix such as ":amd64" is taken off the name.
   */
  private static final Pattern PACKAGE_LINE = Pattern.compile("([^:\\t]+)(?::[^\\t]*)?\\t(\\S+)\\s*");

  public DebianProcessor(final FileVisitor fileVisitor) {
    super(fileVisitor, "deb", "debian");
  }

  @Override
  void readComponents(final String text) {
    // For "libc6:amd64\t2.31-13" the name is libc6 and the version 2.31-13; trailing whitespace is
    // dropped.
    addMatchingLines(text, PACKAGE_LINE);
  }
}
