/*
 * Splits the text at every line break for CranManifest to parse and removes packages whose names
 * fully match an excluded pattern. It returns the manifest's toString() as content, or null when
 * no package remains.
 */
package com.telralix.insight.scan.file;

import java.util.Arrays;

import com.telralix.insight.scan.manifest.CranManifest;

/**
 * Reads the Package and Version columns of a CRAN installed-packages table.
 */
public class CranPackageProcessor
    extends ManifestFileProcessor
{
  public CranPackageProcessor(final FileVisitor fileVisitor) {
    super(fileVisitor);
  }

  @Override
  String content(final String text) {
    final CranManifest manifest = CranManifest.fromManifestContents(Arrays.asList(text.split("\\R")));
    manifest.getPackages().removeIf(cranPackage -> !fileVisitor.includeResourceName(cranPackage.name));
    return manifest.getPackages().isEmpty() ? null : manifest.toString();
  }
}
