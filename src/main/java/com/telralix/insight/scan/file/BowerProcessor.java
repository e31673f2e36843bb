/*
 * Parses a bower.json into BowerDependencies and drops each entry whose name fully matches an
 * excluded pattern. It serializes the rest back to JSON text, or returns null when nothing is
 * left.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.manifest.BowerDependencies;

import zz.com.google.gson.JsonParser;

/**
 * Reads the dependencies of a bower.json and writes them back as JSON.
 */
public class BowerProcessor
    extends ManifestFileProcessor
{
  public BowerProcessor(final FileVisitor fileVisitor) {
    super(fileVisitor);
  }

  @Override
  String content(final String text) {
    final BowerDependencies bowerDependencies =
        new BowerDependencies.BowerDependenciesDeserializer().deserialize(JsonParser.parseString(text));
    // A dependency with a null name is kept, since includeResourceName accepts null.
    bowerDependencies.dependencies.removeIf(dependency -> !fileVisitor.includeResourceName(dependency.name));
    return bowerDependencies.dependencies.isEmpty() ? null
        : new BowerDependencies.BowerDependenciesSerializer().serialize(bowerDependencies).toString();
  }
}
