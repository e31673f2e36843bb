package com.telralix.insight.scan.file;

import java.util.regex.Pattern;

/**
 * Reads the pinned name==version lines of a requirements.txt into an SBOM of pkg:pypi purls.
 */
public class PythonRequirementsProcessor
    extends SbomProcessor
{
  /**
   * Extras, environment markers after ";", comments and option lines such as "-r other.txt" are
   * not part of a match; unpinned requirements are skipped.
   */
  private static final Pattern PINNED_REQUIREMENT =
      Pattern.compile("\\s*([A-Za-z0-9][A-Za-z0-9._-]*)\\s*(?:\\[[^\\]]*\\])?\\s*==\\s*([^\\s;#,\\\\]+).*");

  public PythonRequirementsProcessor(final FileVisitor fileVisitor) {
    super(fileVisitor, "pypi", null);
  }

  @Override
  void readComponents(final String text) {
    // Only whole-line matches count. "flask[async] == 2.0.1 ; python_version>'3'" gives flask and
    // 2.0.1, while "flask>=2.0" adds nothing.
    addMatchingLines(text, PINNED_REQUIREMENT);
  }
}
