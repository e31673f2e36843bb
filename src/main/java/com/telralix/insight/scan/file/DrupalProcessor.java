/*
 * Splits the text at every line break for DrupalFile to parse and removes dependencies whose names
 * fully match an excluded pattern. It returns the file's toString() as content, or null when none
 * remains.
 */
package com.telralix.insight.scan.file;

import java.util.Arrays;

import com.telralix.insight.scan.manifest.DrupalFile;

/**
 * Reads the "description (name),version" lines of a drupal-components.csv.
 */
public class DrupalProcessor
    extends ManifestFileProcessor
{
  public DrupalProcessor(final FileVisitor fileVisitor) {
    super(fileVisitor);
  }

  @Override
  String content(final String text) {
    final DrupalFile drupalFile = DrupalFile.fromContents(Arrays.asList(text.split("\\R")));
    drupalFile.getDependencies().removeIf(dependency -> !fileVisitor.includeResourceName(dependency.getName()));
    return drupalFile.getDependencies().isEmpty() ? null : drupalFile.toString();
  }
}
