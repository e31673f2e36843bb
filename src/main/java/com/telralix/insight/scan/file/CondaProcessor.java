package com.telralix.insight.scan.file;

import java.util.Objects;
import java.util.stream.Collectors;

import com.telralix.insight.scan.manifest.CondaDependency;

/**
 * Reads the name=version lines of a conda.txt, such as `conda list --export` writes, and gives them
 * back one a line.
 */
public class CondaProcessor
    extends ManifestFileProcessor
{
  public CondaProcessor(final FileVisitor fileVisitor) {
    super(fileVisitor);
  }

  /**
   * Comment and blank lines are skipped.
   */
  @Override
  String content(final String text) {
    // Lines that CondaDependency cannot parse come back null and are dropped.
    final String content = contentLines(text)
        .map(CondaDependency::fromString)
        .filter(Objects::nonNull)
        .filter(dependency -> fileVisitor.includeResourceName(dependency.getName()))
        .map(CondaDependency::toString)
        .collect(Collectors.joining("\n"));
    // Null when every line was refused or unparsable.
    return content.isEmpty() ? null : content;
  }
}
