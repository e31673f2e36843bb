package com.telralix.insight.scan.file;

import java.util.regex.Pattern;

/**
 * Reads the PODS section of a Podfile.lock into an SBOM of pkg:cocoapods purls.
 */
public class CocoaPodsProcessor
    extends SbomProcessor
{
  /**
   * A pod entry is indented by two spaces; the deeper lines under it name what it depends on.
   */
  private static final Pattern POD_LINE = Pattern.compile("  - \"?([^\"\\s]+)\"? \\(([^)]+)\\):?");

  public CocoaPodsProcessor(final FileVisitor fileVisitor) {
    super(fileVisitor, "cocoapods", null);
  }

  @Override
  void readComponents(final String text) {
    // For "  - Alamofire (5.4.0):" the name is Alamofire and the version 5.4.0.
    addMatchingLines(section(text, "PODS:"), POD_LINE);
  }
}
