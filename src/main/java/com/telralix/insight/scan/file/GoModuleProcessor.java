package com.telralix.insight.scan.file;

import java.util.Map;

/**
 * Turns the modules that its reader finds into an SBOM of pkg:golang purls, each module path split at its last '/'.
 */
public class GoModuleProcessor
    extends SbomProcessor
{
  private final GoFileReader reader;

  public GoModuleProcessor(final FileVisitor fileVisitor, final GoFileReader reader) {
    super(fileVisitor, "golang", null);
    this.reader = reader;
  }

  @Override
  void readComponents(final String text) {
    // The reader's set already holds each pair once.
    for (final Map.Entry<String, String> module : reader.read(text)) {
      addComponent(module.getKey(), module.getValue());
    }
  }
}
