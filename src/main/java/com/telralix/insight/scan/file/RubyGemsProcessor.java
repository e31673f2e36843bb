package com.telralix.insight.scan.file;

import java.util.regex.Pattern;

/**
 * Reads the gems of the GEM specs section of a Gemfile.lock into an SBOM of pkg:gem purls.
 */
public class RubyGemsProcessor
    extends SbomProcessor
{
  /**
   * A gem is indented by four spaces; the deeper lines under it name what it depends on.
   */
  private static final Pattern GEM_LINE = Pattern.compile("    ([^\\s(]+) \\(([^)]+)\\)");

  public RubyGemsProcessor(final FileVisitor fileVisitor) {
    super(fileVisitor, "gem", null);
  }

  @Override
  void readComponents(final String text) {
    // Only the GEM section is read. Dependency lines, six spaces deep, fail the four-space
    // pattern.
    addMatchingLines(section(text, "GEM"), GEM_LINE);
  }
}
